#!/bin/sh
# Copy tool of the sample sources: copy-sources.sh SOURCES DESTINATION EXTERNAL_DTS_FOLDER_OR_EMPTY
# Copies the sources, then the .dts files of the external folder; SDKPATH must name the SDK folder.
set -e
if [ ! -d "$SDKPATH" ]; then
	echo "SDKPATH is not a folder: $SDKPATH" >&2
	exit 1
fi
mkdir -p "$2"
cp -R "$1"/. "$2"
if [ -n "$3" ]; then
	cp "$3"/*.dts "$2"
fi
