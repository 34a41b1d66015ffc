#!/usr/bin/env python3
"""Stand-in for the app's API server (the real one can't be had here); Python standard library only.

  POST /api/user/login      form mobile, code -> that user with a new token, or an error msg.
                            The code check stands in for the SMS sign-in service: each user's code is in users.json.
  GET  /api/user/getMy      ?token=           -> that user (code 1), or code 401 for an unknown token
  GET  /api/config/getOpenList                -> the tool list of icons.json, icon paths made into this server's URLs
  GET  /icon/NAME                             -> an icon file of data/icon

The data files are read on each request. Usage: api_server.py [--port 18765] [--data DIR]
"""
import argparse
import json
import os
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

TOKENS = {}  # token -> mobile, for this server's run


def read_json(name):
    with open(os.path.join(ARGS.data, name), encoding="utf-8") as f:
        return json.load(f)


def public(user, token=None):
    data = {k: v for k, v in user.items() if k != "code"}
    if token:
        data["token"] = token
    return data


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, content_type="application/json; charset=utf-8", status=200):
        if isinstance(body, dict):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        if urlparse(self.path).path != "/api/user/login":
            return self.answer({"code": 404, "msg": "not found"}, status=404)
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        mobile = form.get("mobile", [""])[0]
        code = form.get("code", [""])[0]
        user = next((u for u in read_json("users.json") if u["mobile"] == mobile), None)
        if user is None:
            return self.answer({"code": 0, "msg": "该手机号未注册"})
        if code != user["code"]:
            return self.answer({"code": 0, "msg": "验证码错误"})
        token = secrets.token_hex(16)
        TOKENS[token] = mobile
        self.answer({"code": 1, "msg": "登录成功", "data": public(user, token)})

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/api/user/getMy":
            mobile = TOKENS.get(parse_qs(url.query).get("token", [""])[0])
            user = next((u for u in read_json("users.json") if u["mobile"] == mobile), None)
            if user is None:
                return self.answer({"code": 401, "msg": "登录已失效"})
            return self.answer({"code": 1, "msg": "ok", "data": public(user)})
        if url.path == "/api/config/getOpenList":
            try:
                icons = read_json("icons.json")
            except (OSError, ValueError):
                return self.answer({"code": 0, "msg": "配置读取失败"})
            for icon in icons:
                icon["icon"] = "http://%s/%s" % (self.headers.get("Host"), icon["icon"])
            return self.answer({"code": 1, "msg": "ok", "data": icons})
        name = os.path.basename(url.path)
        path = os.path.join(ARGS.data, "icon", name)
        if url.path.startswith("/icon/") and os.path.isfile(path):
            with open(path, "rb") as f:
                return self.answer(f.read(), "image/png")
        self.answer({"code": 404, "msg": "not found"}, status=404)


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=18765)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data"))
    ARGS = parser.parse_args()
    ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler).serve_forever()
