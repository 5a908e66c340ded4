#!/usr/bin/env python3
"""Android resources and AAR classes for a plain Maven + Robolectric build (no Gradle, no Android SDK).

Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied every AAR
dependency (direct and transitive) to <target>/aars. It
  (a) unzips each AAR's classes.jar and libs/*.jar into <target>/classes (so javac, test-compile and
      Surefire see them: Maven itself leaves type=aar artifacts off the class path);
  (b) rewrites each AAR's res/ so that Debian's aapt (aapt1, Android 10) accepts it, then links the app's
      res/ plus all AAR res/ against the API 29 framework-res.apk into <target>/resources.ap_ and writes
      R.java for the app package and every AAR package to <target>/generated-sources/r;
  (c) writes <target>/test-classes/com/android/tools/test_config.properties, the file Robolectric reads
      to find the manifest, the resources apk and the R package.

usage: android_res.py <target dir> <AndroidManifest.xml> <app res dir> [extra R packages, ':'-separated]
env:   ANDROID_FRAMEWORK_RES (default /usr/share/android-framework-res/framework-res.apk)
needs: apt-get install -y aapt android-framework-res
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile


def fix_res(res):
    """In place: aapt2-only constructs in an AAR's res/ -> what aapt1 and API 29 framework-res accept."""
    # qualifier dirs for API 30+ (values-v31 refers to @android:color/system_* etc.)
    for d in glob.glob(os.path.join(res, '*')):
        if re.search(r'-v(3\d|[4-9]\d)(-|$)', os.path.basename(d)):
            shutil.rmtree(d)
    files = glob.glob(os.path.join(res, '*', '*.xml'))
    is_values = lambda f: os.path.basename(os.path.dirname(f)).startswith('values')
    # <macro> (material >= 1.7): inline every @macro/ reference
    macros = {}
    for f in filter(is_values, files):
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(f, encoding='utf-8').read(), re.S):
            macros[m.group(1)] = m.group(2).strip()

    def expand(v, depth=0):
        return re.sub(r'@macro/([\w.]+)', lambda m: expand(macros[m.group(1)], depth + 1)
                      if m.group(1) in macros and depth < 10 else m.group(0), v)

    for f in files:
        s = o = open(f, encoding='utf-8').read()
        if is_values(f):
            s = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', s, flags=re.S)
            # <id name="x"/> shorthand
            s = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', s)
            # <attr format=".." name="android:x"/> in a declare-styleable reads as a redefinition to aapt1
            s = re.sub(r'<attr format="[^"]*" name="(android:[^"]*)"', r'<attr name="\1"', s)
            s = re.sub(r'<attr name="(android:[^"]*)" format="[^"]*"', r'<attr name="\1"', s)
            # <dimen>30%</dimen> -> explicit fraction
            s = re.sub(r'<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>',
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
            # android:lStar is API 31 (androidx.core >= 1.7): drop from styleables (R field aliased
            # after linking), set the library's own lStar attr instead
            s = re.sub(r'<attr name="android:lStar"\s*/>', '', s)
            s = s.replace('<item name="android:lStar">', '<item name="lStar">')
        else:
            # forward references to ids that get declared later in the same file
            s = s.replace('"@id/', '"@+id/')
            if 'android:lStar=' in s:
                s = s.replace('android:lStar=', 'app:lStar=')
                if 'xmlns:app=' not in s:
                    s = re.sub(r'(<[\w.]+\s)', r'\1xmlns:app="http://schemas.android.com/apk/res-auto" ', s, count=1)
        if macros:
            s = expand(s)
        if s != o:
            open(f, 'w', encoding='utf-8').write(s)


def check_r_fields(aar_dir, r_dir):
    """Warn about R.txt entries that a library's bytecode uses but the linked R lacks (would be NoSuchFieldError)."""
    for d in sorted(glob.glob(os.path.join(aar_dir, '*'))):
        rtxt, jar = os.path.join(d, 'R.txt'), os.path.join(d, 'classes.jar')
        if not (os.path.isfile(rtxt) and os.path.getsize(rtxt) and os.path.isfile(jar)):
            continue
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
        src = open(os.path.join(r_dir, *pkg.split('.'), 'R.java'), encoding='utf-8').read()
        fields = set(re.findall(r'public static (?:final )?int(?:\[\])? (\w+)', src))
        missing = {l.split()[2] for l in open(rtxt) if len(l.split()) > 2} - fields
        if missing:
            with zipfile.ZipFile(jar) as z:
                blob = b''.join(z.read(n) for n in z.namelist() if n.endswith('.class'))
            used = sorted(m for m in missing if m.encode() in blob)
            if used:
                print('android_res.py: WARNING %s: R fields used by its code but not linked: %s' % (
                    os.path.basename(d), ' '.join(used[:20])), file=sys.stderr)


def main(target, manifest, app_res, extra=''):
    fw = os.environ.get('ANDROID_FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')
    if not shutil.which('aapt') or not os.path.isfile(fw):
        sys.exit('aapt or %s missing: apt-get install -y aapt android-framework-res' % fw)
    aar_dir, r_dir = os.path.join(target, 'aar'), os.path.join(target, 'generated-sources', 'r')
    classes = os.path.join(target, 'classes')
    for d in (aar_dir, r_dir):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        d = os.path.join(aar_dir, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        for jar in [os.path.join(d, 'classes.jar')] + sorted(glob.glob(os.path.join(d, 'libs', '*.jar'))):
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF'])
        res = os.path.join(d, 'res')
        if os.path.isdir(res) and any(files for _, _, files in os.walk(res)):
            fix_res(res)
            res_dirs.append(res)
        # an R class for every library with a non-empty R.txt: its code reads its own R fields
        rtxt = os.path.join(d, 'R.txt')
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            packages.append(re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1))
    # Robolectric takes components, themes and labels from the manifest compiled into the apk, so aapt gets
    # the real manifest; attributes (or values) newer than API 29 that aapt1 rejects are dropped from its copy
    # (e.g. android:enableOnBackInvokedCallback, foregroundServiceType="microphone").
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    aapt_manifest = os.path.join(target, 'aapt', 'AndroidManifest.xml')
    os.makedirs(os.path.dirname(aapt_manifest), exist_ok=True)
    text = open(manifest, encoding='utf-8').read()
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', aapt_manifest, '-S', app_res]
    for r in res_dirs:  # the app's res/ comes first: it overrides the libraries'
        cmd += ['-S', r]
    assets = os.path.join(os.path.dirname(manifest), 'assets')  # the app's assets go into the apk too
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', fw, '--extra-packages', ':'.join(packages + [p for p in extra.split(':') if p]),
            '-J', r_dir, '-F', os.path.join(target, 'resources.ap_')]
    print('android_res.py: aapt with %d library res dirs, R classes for %d library packages' % (len(res_dirs), len(packages)))
    for attempt in range(20):
        with open(aapt_manifest, 'w', encoding='utf-8') as f:
            f.write(text)
        p = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, universal_newlines=True)
        if p.returncode == 0:
            sys.stdout.write(p.stdout)
            break
        drop = {}  # regex -> description
        for line in p.stdout.splitlines():
            if not line.startswith(aapt_manifest + ':'):
                continue
            m = re.search(r"No resource identifier found for attribute '(\w+)' in package 'android'", line)
            if m:
                drop[r'\s+android:%s="[^"]*"' % m.group(1)] = 'android:%s' % m.group(1)
            m = re.search(r"types not allowed \(at '(\w+)' with value '([^']*)'\)", line)
            if m:
                drop[r'\s+android:%s="%s"' % (m.group(1), re.escape(m.group(2)))] = 'android:%s="%s"' % m.groups()
        new_text = text
        for d in drop:
            new_text = re.sub(d, '', new_text)
        if new_text == text:
            print(p.stdout + '\n' + ' '.join(cmd), file=sys.stderr)
            sys.exit('aapt failed (%d)' % p.returncode)
        for d in sorted(drop.values()):
            print('android_res.py: aapt\'s copy of the manifest: dropped %s (unknown to API 29 framework-res)' % d)
        text = new_text
    else:
        sys.exit('aapt failed: too many manifest fixes')
    # androidx.core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar (dropped above)
    for rj in glob.glob(os.path.join(r_dir, '**', 'R.java'), recursive=True):
        s = open(rj, encoding='utf-8').read()
        s2 = re.sub(r'^( *)public static (final )?int ColorStateListItem_lStar *= *(\d+);',
                    r'\g<0>\n\1public static \2int ColorStateListItem_android_lStar=\3;', s, flags=re.M)
        if s2 != s:
            open(rj, 'w', encoding='utf-8').write(s2)
    check_r_fields(aar_dir, r_dir)
    # (c) Robolectric's build-system config (read from the test class path)
    cfg = os.path.join(target, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(cfg), exist_ok=True)
    with open(cfg, 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (
            os.path.abspath(manifest), os.path.abspath(os.path.join(target, 'resources.ap_')), package))


if __name__ == '__main__':
    if len(sys.argv) not in (4, 5):
        sys.exit(__doc__)
    main(*sys.argv[1:])
