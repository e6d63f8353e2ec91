#!/usr/bin/env bash
# Builds the mod and starts the stand-in server (net.minecraft.server.Main, in stubs/) in run/,
# where config/blockreplay-mod.json and replays/ live. Commands are read, typed or piped, from
# standard input. Usage: bash start.sh [world seed]
set -e
cd "$(dirname "$0")"
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null
mkdir -p run
cd run
exec "$JAVA_HOME/bin/java" -Dseed="${1:-0}" -cp "../target/classes:$(cat ../target/classpath.txt)" net.minecraft.server.Main
