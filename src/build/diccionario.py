#!/usr/bin/env python3
"""Builds the dictionary that tareaGenerar reads: from a word list (Debian's wspanish,
/usr/share/dict/spanish), one raw resource a first letter, <letra>_cast (enie_cast for Ñ),
in a resource folder given as the second argument. Words are upper-cased, without accents
(ñ stays Ñ), one a line, shortest first; words with any other character are dropped.
Usage: diccionario.py LISTA CARPETA_RES"""
import os, re, sys

lista, carpeta = sys.argv[1], os.path.join(sys.argv[2], "raw")
with open(lista, encoding="utf-8") as f:
	palabras = {l.strip().upper().translate(str.maketrans("ÁÉÍÓÚÜ", "AEIOUU")) for l in f}
palabras = sorted(p for p in palabras if re.fullmatch("[A-ZÑ]+", p))
os.makedirs(carpeta, exist_ok=True)
for letra in "ABCDEFGHIJKLMNÑOPQRSTUVWXYZ":
	nombre = "enie" if letra == "Ñ" else letra.lower()
	with open(os.path.join(carpeta, nombre + "_cast"), "w", encoding="utf-8") as f:
		f.writelines(p + "\n" for p in sorted((p for p in palabras if p[0] == letra), key=len))
