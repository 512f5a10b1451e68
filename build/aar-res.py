#!/usr/bin/env python3
"""Rewrites what aapt2 accepts and Debian's aapt (v1) does not, in the values of the opened AARs:
<id name=".."/> becomes <item type="id" name=".."/>, and an attr listed twice in one
declare-styleable is kept once, a platform attr gets no format of its own, and a layout's
@id/ reference becomes @+id/ (aapt makes ids only from @+id/)."""
import glob, re, sys

for path in glob.glob(sys.argv[1] + "/*/res/layout*/*.xml"):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = text.replace('"@id/', '"@+id/')
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)

for path in glob.glob(sys.argv[1] + "/*/res/values*/*.xml"):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = re.sub(r"<id name=", '<item type="id" name=', text)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)

    def dedupe(m):
        seen, out = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if a:
                if a.group(1) in seen:
                    continue
                seen.add(a.group(1))
            out.append(line)
        return "\n".join(out)

    new = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, new, flags=re.S)
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)
