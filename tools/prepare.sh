#!/usr/bin/env bash
# Installs what the Maven build needs beside Maven Central:
#  - Debian's aapt and framework-res (resources and the libraries' R classes);
#  - every entry of android-deps.lock, resolved as a whole, each AAR's classes.jar (with its libs/*.jar)
#    written as <artifact>-<version>.jar beside its .aar, so Maven takes it as installed;
#  - com.torrorio.vyre.build:android-deps (a BOM pinning the lock, imported by pom.xml) and
#    com.torrorio.vyre.build:aar-handler (the extension that puts type aar on the class path as a jar).
set -euo pipefail
cd "$(dirname "$0")/.."
LOCK=android-deps.lock
REPO="${M2_REPO:-$HOME/.m2/repository}"
WORK="$PWD/target/prepare"
mkdir -p "$WORK"

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

# The BOM: each entry pinned as a jar, as Gradle-written POMs name them, and AARs also as aar;
# kotlin-stdlib-common 2.2.21 is a POM alone.
{
  echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
  echo '<groupId>com.torrorio.vyre.build</groupId><artifactId>android-deps</artifactId><version>1</version><packaging>pom</packaging>'
  echo '<dependencyManagement><dependencies>'
  while read -r g a v t; do
    [ "$a" = kotlin-stdlib-common ] && continue
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version></dependency>"
    [ "$t" = aar ] && echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type></dependency>"
  done < "$LOCK"
  echo '</dependencies></dependencyManagement></project>'
} > "$WORK/android-deps.pom"

# A project that resolves every entry without its transitive graph.
{
  echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
  echo '<groupId>com.torrorio.vyre.build</groupId><artifactId>resolve</artifactId><version>1</version><packaging>pom</packaging>'
  echo '<dependencies>'
  while read -r g a v t; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < "$LOCK"
  echo '</dependencies></project>'
} > "$WORK/resolve.pom"
mvn -q -B -f "$WORK/resolve.pom" dependency:resolve

while read -r g a v t; do
  [ "$t" = aar ] || continue
  dir="$REPO/${g//.//}/$a/$v"
  [ -f "$dir/$a-$v.jar" ] && continue
  x="$WORK/x/$a"; rm -rf "$x"; mkdir -p "$x/classes"
  unzip -q -o "$dir/$a-$v.aar" 'classes.jar' 'libs/*.jar' -d "$x" 2>/dev/null || true
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$j" ] && (cd "$x/classes" && unzip -q -o "../${j#$x/}")
  done
  rm -rf "$x/classes/META-INF/MANIFEST.MF"
  jar cf "$dir/$a-$v.jar" -C "$x/classes" .
done < "$LOCK"

mvn -q -B -f "$WORK/resolve.pom" install:install-file -Dfile="$WORK/android-deps.pom" -DpomFile="$WORK/android-deps.pom" -Dpackaging=pom

mkdir -p "$WORK/handler/META-INF/plexus"
cat > "$WORK/handler/META-INF/plexus/components.xml" <<'EOF'
<component-set><components><component>
  <role>org.apache.maven.artifact.handler.ArtifactHandler</role>
  <role-hint>aar</role-hint>
  <implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
  <configuration><type>aar</type><extension>jar</extension><language>java</language><addedToClasspath>true</addedToClasspath></configuration>
</component></components></component-set>
EOF
jar cf "$WORK/aar-handler.jar" -C "$WORK/handler" .
mvn -q -B -f "$WORK/resolve.pom" install:install-file -Dfile="$WORK/aar-handler.jar" -DgroupId=com.torrorio.vyre.build \
  -DartifactId=aar-handler -Dversion=1 -Dpackaging=jar
