#!/bin/bash
# Builds the app, starts the server stand-in on 127.0.0.1:80 and opens
# MicroEmulator's window with com.MainMidlet (240x320, JSR-75 files) under Xvfb.
set -e
cd "$(dirname "$0")"
for p in Xvfb:xvfb xdotool:xdotool import:imagemagick; do
  command -v "${p%%:*}" >/dev/null || { apt-get update -qq; apt-get install -y -qq "${p#*:}"; }
done
mvn -B -q test-compile package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
if [ -f stubs/server/standin/StandIn.java ]; then
  java -cp "$CP:target/test-classes" standin.StandIn 80 stubs/server/places.txt > target/server.log 2>&1 &
fi
if [ -f stubs/server/standin/Gps.java ]; then
  java -cp "$CP:target/test-classes" standin.Gps 2947 stubs/server/places.txt > target/gps.log 2>&1 &
fi
if [ -z "$DISPLAY" ]; then
  export DISPLAY=:99
  Xvfb :99 -screen 0 480x640x24 > /dev/null 2>&1 &
  sleep 1
fi
mkdir -p target/fs
cp -r stubs/fs/. target/fs/ 2>/dev/null || true
# FileSystem's root is $user.home/.microemulator/filesystem (no fsRoot configured): point it at target/fs
mkdir -p target/.microemulator && ln -sfn ../fs target/.microemulator/filesystem
exec java -Djdk.net.hosts.file=stubs/hosts -Deasytogo.gateway=127.0.0.1 -Duser.home="$PWD/target" -cp "$CP" org.microemu.app.Main \
  --resizableDevice 240 320 --impl org.microemu.cldc.file.FileSystem --rms file com.MainMidlet
