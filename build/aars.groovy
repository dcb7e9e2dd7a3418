// Puts each AAR dependency's classes.jar on the class path and runs Debian's aapt over the app's
// and the AARs' resources: R classes for every package, and the resource APK Robolectric loads.
import groovy.xml.XmlSlurper
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def out = new File(target, 'aars')
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'jar'
def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.artifactId }.each { a ->
    def dir = new File(out, a.groupId + '_' + a.artifactId)
    if (!dir.exists() || dir.lastModified() < a.file.lastModified()) {
        new java.util.zip.ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def f = new File(dir, e.name)
                f.parentFile.mkdirs()
                f.bytes = zip.getInputStream(e).bytes
            }
        }
    }
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        resDirs << res
    }
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        packages << new XmlSlurper().parse(manifest).@package.text()
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def appPackages = project.properties['app.rPackages'].split(',')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-J', gen.path, '-M', new File(project.basedir, 'src/main/AndroidManifest.xml').path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-F', new File(target, 'resources.ap_').path,
           '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', ((appPackages as List) + packages).unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.eachLine { }
if (proc.waitFor() != 0) {
    throw new RuntimeException('aapt failed:\n' + err)
}
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(project.basedir, "stubs/java").path)

def config = new File(project.build.outputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${new File(project.basedir, 'src/main/AndroidManifest.xml').path}\n" +
        "android_resource_apk=${new File(target, 'resources.ap_').path}\n" +
        "android_custom_package=com.dalrador.androidnative\n"
