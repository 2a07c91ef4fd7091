#!/bin/sh
# Remakes stubs/files/, the downloads stand-in's zips: 0.1 s silent MP3 placeholders.
# study_v1.0.2.zip: day 1's word sounds as StudyFrontView/StudyBackView name them (US/UK/AU/ST01-NN.mp3);
# Version1..4_v1.0.2.zip: three tracks each. Entries sit at the top (Unzip extracts into the save folder).
# Needs lame and zip (apt-get install -y lame zip).
set -e
cd "$(dirname "$0")"
t=$(mktemp -d)
head -c 1600 /dev/zero | lame --silent -r -s 8 --bitwidth 16 -m m -b 8 -t - "$t/silence.mp3"
mkdir -p "$t/study" files
for n in $(seq -w 1 40); do
    for p in US UK AU ST; do cp "$t/silence.mp3" "$t/study/${p}01-$n.mp3"; done
done
(cd "$t/study" && zip -q -X ../study_v1.0.2.zip *.mp3)
for v in 1 2 3 4; do
    mkdir "$t/v$v"
    for n in 01 02 03; do cp "$t/silence.mp3" "$t/v$v/$n.mp3"; done
    (cd "$t/v$v" && zip -q -X ../Version${v}_v1.0.2.zip *.mp3)
done
mv "$t"/*.zip files/
rm -rf "$t"
