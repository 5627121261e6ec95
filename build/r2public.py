#!/usr/bin/env python3
"""Writes res/values/public.xml from the committed R.java; rerun it after adding a resource R.java names.

Usage: build/r2public.py R.java RES_DIR [LIBRARY_RES_DIR ...] > RES_DIR/values/public.xml

Only names that one of the res folders defines are pinned (aapt v1 refuses the others); the
others are left out. An id counts as defined when a values file declares it (ids.xml): aapt v1
does not accept a public id that only a layout's @+id makes. Theme_Foo is written as Theme.Foo when res/ defines that name.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "integer": "integer",
              "style": "style", "array": "array", "string-array": "array", "integer-array": "array",
              "attr": "attr", "bool": "bool"}


def defined_names(res_dirs):
    names = set()
    for res in res_dirs:
        for folder in sorted(os.listdir(res)):
            path = os.path.join(res, folder)
            rtype = folder.split("-")[0]
            for fname in sorted(os.listdir(path)):
                fpath = os.path.join(path, fname)
                if rtype != "values":
                    names.add((rtype, fname.split(".")[0]))
                if not fname.endswith(".xml") or fname == "public.xml":
                    continue
                if rtype != "values":
                    continue
                for el in ET.parse(fpath).getroot().iter():
                    name = el.get("name")
                    if name is None:
                        continue
                    if el.tag == "item" and el.get("type"):
                        names.add((el.get("type"), name))
                    elif el.tag in VALUE_TAGS:
                        names.add((VALUE_TAGS[el.tag], name))
    return names


def main():
    r_java, res_dirs = sys.argv[1], sys.argv[2:]
    names = defined_names(res_dirs)
    text = open(r_java, encoding="utf-8").read()
    out = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Written by build/r2public.py from R.java -->",
           "<resources>"]
    for block in re.finditer(r'class (\w+) \{(.*?)\n\t\}', text, re.S):
        rtype = block.group(1)
        if rtype == "styleable":
            continue
        for name, rid in re.findall(r'int (\w+) = (0x[0-9a-fA-F]+);', block.group(2)):
            res_name = name
            if (rtype, name) not in names and (rtype, name.replace("_", ".")) in names:
                res_name = name.replace("_", ".")
            line = '<public type="%s" name="%s" id="%s"/>' % (rtype, res_name, rid)
            if (rtype, res_name) in names:
                out.append("  " + line)
    out.append("</resources>")
    print("\n".join(out))


if __name__ == "__main__":
    main()
