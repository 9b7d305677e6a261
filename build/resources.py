#!/usr/bin/env python3
"""Build step (Maven's generate-sources): unpacks the .aar libraries, puts their classes in
target/classes, makes R with Debian's aapt over the app's and the libraries' resources, and writes
the test config that Robolectric reads. Usage: resources.py <project dir>"""
import glob, os, re, subprocess, sys, zipfile

base = sys.argv[1]
target = os.path.join(base, 'target')
classes = os.path.join(target, 'classes')
framework = '/usr/share/android-framework-res/framework-res.apk'


def extract_jar(data_or_path):
    with zipfile.ZipFile(data_or_path) as jar:
        for name in jar.namelist():
            if not name.startswith('META-INF/') and not name.endswith('/'):
                jar.extract(name, classes)


def fix_values(text):
    """Rewrites what aapt1 rejects in library values."""
    text = re.sub(r'<id name=', '<item type="id" name=', text)
    text = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                  lambda tag: re.sub(r'\s+format="[^"]*"', '', tag.group(0)), text)

    def dedupe(block):
        seen, out = set(), []
        for part in re.split(r'(<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>)', block.group(0), flags=re.S):
            name = re.match(r'<attr\b[^>]*?name="([^"]+)"', part)
            if name:
                if name.group(1) in seen:
                    continue
                seen.add(name.group(1))
            out.append(part)
        return ''.join(out)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, text, flags=re.S)


res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
    out = os.path.join(target, 'aar', os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            extract_jar(jar)
    manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    res = os.path.join(out, 'res')
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    res_dirs.append(res)
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        folder = os.path.basename(os.path.dirname(path))
        new = fix_values(text) if folder.startswith('values') else text.replace('"@id/', '"@+id/')
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)

gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
       '-I', framework, '-S', os.path.join(base, 'src', 'main', 'res')]
for res in res_dirs:
    cmd += ['-S', res]
cmd += ['--extra-packages', ':'.join(packages), '-J', gen, '-F', apk]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_merged_resources=%s\nandroid_merged_assets=%s\n'
            'android_resource_apk=%s\nandroid_custom_package=com.tallevio.trainersstation\n'
            % (manifest, os.path.join(base, 'src', 'main', 'res'),
               os.path.join(base, 'src', 'main', 'assets'), apk))
