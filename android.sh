#!/usr/bin/env bash
# Maven (generate-sources): knihovny z android-libs.txt do target/classes, zdroje přes aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target; rm -rf $T/aar $T/gen $T/ids; mkdir -p $T/aar $T/classes $T/gen $T/ids/values
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g a v t; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < android-libs.txt
  echo '</dependencies></project>'; } > $T/libs.pom
mvn -B -q $([ "$1" = offline=true ] && echo -o) -f $T/libs.pom \
  org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=android-libs
rozbal() { unzip -qo "$1" -d $T/classes; }
S=(); P=
for f in $T/android-libs/*; do
  [[ $f == *.jar ]] && { rozbal $f; continue; }
  d=$T/aar/$(basename $f .aar); unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && rozbal $j; done
  [ -s $d/R.txt ] && P+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  [ -d $d/res ] || continue
  S+=(-S $d/res)
  find $d/res -path '*/values*/*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find $d/res -name '*.xml' -not -path '*/values*' -exec sed -i 's#@id/#@+id/#g' {} +
done
rm -rf $T/classes/module-info.class $T/classes/META-INF/versions
R=src/main/res
ma() { case $1 in id) grep -rq "@+id/$2\"" $R;; style) grep -rq "name=\"${2//_/.}\"" $R/values;; *) grep -rq "<$1 name=\"$2\"" $R/values;; esac || ls $R/$1*/$2.* &>/dev/null; }
{ echo '<resources>'
  awk '/final class/ {t=$5} /static int/ {sub(";", "", $6); print t, $4, $6}' src/main/java/cz/bralador/hak/R.java |
  while read -r t n v; do
    ma $t $n || continue
    [ $t = id ] && echo "<item type=\"id\" name=\"$n\"/>"
    [ $t = style ] && n=${n//_/.}
    printf '<public type="%s" name="%s" id="0x%x"/>\n' $t $n $v
  done
  echo '</resources>'; } > $T/ids/values/public.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S $R -S $T/ids "${S[@]}" --extra-packages ${P#:} -F $T/resources.ap_ -J $T/gen
rm $T/gen/cz/bralador/hak/R.java
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
