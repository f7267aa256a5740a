#!/usr/bin/env bash
# The start: runs Note Plus under Robolectric and drives it with commands read from standard input
# (start/java/noteplus/start/NotePlusStart.java). Builds what is missing with Maven first.
#   ./start.sh [--device DIR] [--drive DIR] [--account NAME] [--log]
set -euo pipefail
root="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
target="$root/target"
stamp="$target/start.stamp"
if [ ! -f "$stamp" ] || [ ! -f "$target/test-classes/noteplus/start/NotePlusStart.class" ] \
    || [ -n "$(find "$root/src" "$root/stubs" "$root/start" "$root/pom.xml" "$root/build-tools" \
        -newer "$stamp" -type f 2>/dev/null | head -1)" ]; then
    echo "Building with Maven..." >&2
    mvn -B -q -f "$root/pom.xml" test-compile >&2 </dev/null
    touch "$stamp"
fi
classpath="$target/start-classpath.txt"
if [ ! -s "$classpath" ] || [ "$root/pom.xml" -nt "$classpath" ]; then
    mvn -B -q -f "$root/pom.xml" dependency:build-classpath -Dmdep.includeScope=test \
        -Dmdep.outputFile="$classpath" >&2 </dev/null
fi
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
    -cp "$target/test-classes:$target/classes:$(cat "$classpath")" noteplus.start.NotePlusStart "$@"
