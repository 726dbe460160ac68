#!/bin/sh
# Writes the stand-in server's media into stubs/server/media (run once; the files are kept in the
# repository). Tunes come from sox, and ffmpeg encodes them as M4A (AAC) and MP3, muxes one small
# 144p MP4 video, and writes plain-colour cover PNGs.
set -e
cd "$(dirname "$0")/media"
tmp=$(mktemp -d)
n=1
for notes in "C4 E4 G4" "D4 F4 A4" "E4 G4 B4" "G4 B4 D5"; do
  i=0
  for note in $notes; do
    sox -n -r 22050 -c 1 "$tmp/n$i.wav" synth 0.8 pluck "$note" fade 0 0.8 0.2
    i=$((i + 1))
  done
  sox "$tmp/n0.wav" "$tmp/n1.wav" "$tmp/n2.wav" "$tmp/tune$n.wav"
  ffmpeg -v error -y -i "$tmp/tune$n.wav" -c:a aac -b:a 32k -movflags +faststart "tune$n.m4a"
  ffmpeg -v error -y -i "$tmp/tune$n.wav" -c:a libmp3lame -b:a 32k "tune$n.mp3"
  n=$((n + 1))
done
ffmpeg -v error -y -f lavfi -i testsrc=size=256x144:rate=10:duration=2.4 -i "$tmp/tune1.wav" \
  -c:v libx264 -pix_fmt yuv420p -crf 40 -c:a aac -b:a 32k -shortest -movflags +faststart clip144.mp4
n=1
for colour in 0xd9534f 0xf0ad4e 0x5cb85c 0x5bc0de 0x337ab7 0x9b59b6 0x34495e 0xe67e22; do
  ffmpeg -v error -y -f lavfi -i "color=c=$colour:s=120x120" -frames:v 1 "cover$n.png"
  n=$((n + 1))
done
ffmpeg -v error -y -f lavfi -i "color=c=0x7f8c8d:s=96x96" -frames:v 1 avatar.png
rm -r "$tmp"
