#!/usr/bin/env python3
"""Does the Android plugin's part of the build for Maven: unpacks the AARs that
maven-dependency-plugin copied to target/aars, rewrites a copy of their res so that
Debian's aapt (Android 10) reads it, runs aapt to write R for the app and for each
library plus the resource package Robolectric loads, generates the view binding
classes from the app's layouts, and writes Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
APP = "com.dradarix.nuobei"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = ("monitor-",)


def unpack_aars():
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "aar", name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        dest = os.path.join(T, "test-classes" if name.startswith(TEST_ONLY) else "classes")
        jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if not member.startswith("META-INF/versions"):
                            z.extract(member, dest)
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res) and not name.startswith(TEST_ONLY):
            res_dirs.append(rewrite_res(res, os.path.join(T, "aar-res", name)))
            packages.append(package)
    return res_dirs, packages


def rewrite_res(src, dst):
    shutil.rmtree(dst, ignore_errors=True)
    macros = {}
    for path in glob.glob(os.path.join(src, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for folder in os.listdir(src):
        v = re.search(r"-v(\d+)", folder)
        if v and int(v.group(1)) > 29:
            continue
        os.makedirs(os.path.join(dst, folder))
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if not f.endswith(".xml"):
                shutil.copy(s, d)
                continue
            text = open(s, encoding="utf-8").read()
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe_attrs, text, flags=re.S)
            if not folder.startswith("values"):
                text = text.replace('"@id/', '"@+id/')
            open(d, "w", encoding="utf-8").write(text)
    return dst


def dedupe_attrs(m):
    seen = set()

    def keep(a):
        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
        if name in seen:
            return ""
        seen.add(name)
        return a.group(0)
    return re.sub(r"\s*<attr name=\"[^\"]+\"[^>]*?(/>|>.*?</attr>)", keep, m.group(0), flags=re.S)


def run_aapt(res_dirs, packages):
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src/main/res")]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["-A", os.path.join(ROOT, "src/main/assets"), "-I", FRAMEWORK, "-J", gen,
            "-F", os.path.join(T, "nuobei.ap_"), "--extra-packages", ":".join(sorted(set(packages)))]
    if subprocess.run(cmd).returncode != 0:
        sys.exit("aapt failed")
    for r in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        text = open(r, encoding="utf-8").read()
        m = re.search(r"public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);", text)
        if m and "ColorStateListItem_android_lStar" not in text:
            text = text.replace(m.group(0), m.group(0) + "\n        public static %sint ColorStateListItem_android_lStar = %s;"
                                % (m.group(1) or "", m.group(2)))
            open(r, "w", encoding="utf-8").write(text)
    return gen


VIEW_PACKAGES = {"View": "android.view", "ViewStub": "android.view", "SurfaceView": "android.view",
                 "TextureView": "android.view", "WebView": "android.webkit"}


def camel(s, upper):
    parts = [p for p in re.split(r"[_\W]+", s) if p]
    out = "".join(p[:1].upper() + p[1:] for p in parts)
    return out if upper else out[:1].lower() + out[1:]


def view_class(tag):
    if "." in tag:
        return tag
    return VIEW_PACKAGES.get(tag, "android.widget") + "." + tag


def generate_bindings(gen):
    pkg_dir = os.path.join(gen, *APP.split("."), "databinding")
    os.makedirs(pkg_dir, exist_ok=True)
    for layout in sorted(glob.glob(os.path.join(ROOT, "src/main/res/layout", "*.xml"))):
        text = open(layout, encoding="utf-8").read()
        text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
        tags = re.findall(r"<([A-Za-z][\w.]*)(\s[^>]*?)?/?>", text)
        tags = [(t, a or "") for t, a in tags if t != "requestFocus"]
        root_tag = tags[0][0]
        if root_tag == "merge":
            continue
        name = camel(os.path.basename(layout)[:-4], True) + "Binding"
        fields = []
        for i, (tag, attrs) in enumerate(tags):
            m = re.search(r'android:id="@\+?id/([\w.]+)"', attrs)
            if not m:
                continue
            rid = m.group(1)
            if tag == "include":
                inc = re.search(r'layout="@layout/(\w+)"', attrs).group(1)
                fields.append((camel(rid, False), camel(inc, True) + "Binding", rid, "include", i == 0))
            else:
                fields.append((camel(rid, False), view_class(tag), rid, "view", i == 0))
        root = view_class(root_tag)
        lines = ["// Generated by tools/android_prepare.py from res/layout/%s." % os.path.basename(layout),
                 "package %s.databinding;" % APP, "",
                 "import android.view.LayoutInflater;", "import android.view.View;",
                 "import android.view.ViewGroup;", "import androidx.viewbinding.ViewBinding;",
                 "import androidx.viewbinding.ViewBindings;", "import %s.R;" % APP, "",
                 "public final class %s implements ViewBinding {" % name,
                 "  private final %s rootView;" % root]
        for f, t, _, _, _ in fields:
            lines.append("  public final %s %s;" % (t, f))
        params = ", ".join(["%s rootView" % root] + ["%s %s" % (t, f) for f, t, _, _, _ in fields])
        lines += ["", "  public %s(%s) {" % (name, params), "    this.rootView = rootView;"]
        lines += ["    this.%s = %s;" % (f, f) for f, _, _, _, _ in fields]
        lines += ["  }", "", "  @Override", "  public %s getRoot() {" % root, "    return rootView;", "  }", "",
                  "  public static %s inflate(LayoutInflater inflater) {" % name,
                  "    return inflate(inflater, null, false);", "  }", "",
                  "  public static %s inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {" % name,
                  "    View root = inflater.inflate(R.layout.%s, parent, false);" % os.path.basename(layout)[:-4],
                  "    if (attachToParent) {", "      parent.addView(root);", "    }",
                  "    return bind(root);", "  }", "",
                  "  public static %s bind(View rootView) {" % name]
        args = ["(%s) rootView" % root]
        for f, t, rid, kind, is_root in fields:
            if is_root:
                args.append("(%s) rootView" % t)
                continue
            lines.append("    View %sView = ViewBindings.findChildViewById(rootView, R.id.%s);" % (f, rid))
            lines.append("    if (%sView == null) {" % f)
            lines.append('      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.%s));' % rid)
            lines.append("    }")
            args.append("%s.bind(%sView)" % (t, f) if kind == "include" else "(%s) %sView" % (t, f))
        lines += ["    return new %s(%s);" % (name, ", ".join(args)), "  }", "}", ""]
        open(os.path.join(pkg_dir, name + ".java"), "w", encoding="utf-8").write("\n".join(lines))


def write_test_config():
    d = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % os.path.join(ROOT, "src/main/assets"))
        f.write("android_resource_apk=%s\n" % os.path.join(T, "nuobei.ap_"))
        f.write("android_custom_package=%s\n" % APP)


def up_to_date():
    """True when the last run's outputs are newer than everything they are made from."""
    stamp = os.path.join(T, "nuobei.ap_")
    if not os.path.exists(stamp) or not os.path.exists(os.path.join(T, "classes", "androidx")):
        return False
    inputs = [os.path.join(ROOT, p) for p in ("pom.xml", "tools/android_prepare.py", "src/main/AndroidManifest.xml")]
    for folder in ("src/main/res", "src/main/assets"):
        for base, dirs, files in os.walk(os.path.join(ROOT, folder)):
            inputs += [base] + [os.path.join(base, f) for f in files]
    return max(os.path.getmtime(p) for p in inputs) < os.path.getmtime(stamp)


if __name__ == "__main__":
    os.makedirs(os.path.join(T, "classes"), exist_ok=True)
    if up_to_date():
        sys.exit(0)
    res_dirs, packages = unpack_aars()
    gen = run_aapt(res_dirs, packages)
    generate_bindings(gen)
    write_test_config()
