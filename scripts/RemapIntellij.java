/*
 * Rewrites a jar entry by entry into a new jar. Class files pass through ASM, whose ClassRemapper
 * renames every internal class name under the embedded prefix. All other entries are copied
 * unchanged, in their original order.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build tool: copies the Kotlin Android Extensions compiler plugin (built for the embeddable
 * compiler) with its class references moved from org/jetbrains/kotlin/com/intellij/ to
 * com/intellij/, so that the plain compiler that the Maven plugin runs can load it.
 * Usage: java -cp asm.jar:asm-commons.jar RemapIntellij.java in.jar out.jar
 */
public class RemapIntellij {
    public static void main(String[] args) throws Exception {
        String prefix = "org/jetbrains/kotlin/com/intellij/";
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Only the leading "org/jetbrains/kotlin/" is cut, so
                // "org/jetbrains/kotlin/com/intellij/a/B" becomes "com/intellij/a/B"; names
                // outside the prefix are returned as given.
                return name.startsWith(prefix) ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 means no frames or stack sizes are recomputed; renaming leaves the
                    // bytecode's shape unchanged, so the values read from the input stay valid.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
