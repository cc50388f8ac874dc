#!/usr/bin/env bash
# Publishes the stand-in Study Editor and Device Manager (and a placeholder native library) as
# release [version] under target/stub-releases, then runs the stand-in web server on [port] in the
# foreground. Run again with a higher version to publish an update. Needs target/app-starter.jar.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8089}
version=${2:-1.0.0}
releases=target/stub-releases
classes=target/stub-apps
rm -rf "$classes"
javac -d "$classes" $(find stubs/apps -name '*.java')
publish() { # type, jar name, class folder
	mkdir -p "$releases/$1/$version"
	jar cf "$releases/$1/$version/$2" -C "$classes" "$3"
}
publish STUDY_EDITOR_JAR sleep-profiler-study-editor.jar com/bravolin/sleep/profiler/study
publish DEVICE_MANAGER_JAR sleep-profiler-device-manager.jar com/bravolin/sleep/profiler/device
for lib in DLL_LIB DYLIB_LIB; do
	mkdir -p "$releases/$lib/$version"
	echo "placeholder $lib $version" > "$releases/$lib/$version/sleep-profiler-study-editor.lib"
done
exec java -cp target/app-starter.jar stubs/ProcessServer.java "$port" "$releases"
