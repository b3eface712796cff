#!/bin/sh
# Starts the IDE that `mvn verify` builds, with the GARRIRA perspective, on the workspace folder
# given as the first argument (a fresh one by default); starts it again when it exits with code
# 23, the restart that Reset IDE on Restart asks for.
root=$(cd "$(dirname "$0")" && pwd)/com.garrira.product/target/products/com.garrira.ide/linux/gtk/$(uname -m)/garrira-ide
workspace=${1:-$(mktemp -d)}
java=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)/bin/java
while :; do
	"$java" --add-opens=java.base/java.lang=ALL-UNNAMED -jar "$root"/plugins/org.eclipse.equinox.launcher_*.jar \
		-data "$workspace" -perspective com.garrira.Perspective -consoleLog
	code=$?
	[ "$code" = 23 ] || exit "$code"
done
