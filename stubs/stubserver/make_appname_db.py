#!/usr/bin/env python3
# Stand-in data for the app's backend (see MarketServer.java): builds src/main/res/raw/appname.db,
# the search-suggestion database (table appname, TEXT column AppName) from the stand-in catalogue.
import json
import os
import sqlite3

here = os.path.dirname(os.path.abspath(__file__))
out = os.path.join(here, "..", "..", "src", "main", "res", "raw", "appname.db")
with open(os.path.join(here, "catalogue.json"), encoding="utf-8") as f:
    names = [app["Title"] for app in json.load(f)["apps"]]
os.makedirs(os.path.dirname(out), exist_ok=True)
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute("CREATE TABLE appname (AppName TEXT)")
db.executemany("INSERT INTO appname (AppName) VALUES (?)", [(n,) for n in names])
db.commit()
db.close()
print("wrote %d names to %s" % (len(names), os.path.normpath(out)))
