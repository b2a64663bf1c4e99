import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Rewrites AARs built on the old support library (android.support.*: OneSignal 3.x, material-dialogs 0.9.x)
 * to AndroidX, as the Android Gradle plugin's jetifier does: classes, layouts, manifest. Runs from the
 * pom (maven-antrun-plugin, with jetifier-processor as a plugin dependency) before tools/unpack-aars.py.
 * usage: java -cp <jetifier-processor closure> Jetify.java <in dir of *.aar> <out dir>
 */
public class Jetify {
    public static void main(String[] args) {
        File in = new File(args[0]), out = new File(args[1]);
        out.mkdirs();
        Set<FileMapping> files = new HashSet<>();
        File[] aars = in.listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        // always rewritten (a few seconds): an unjetified copy left in <out> by an older build must not survive
        for (File f : aars) files.add(new FileMapping(f, new File(out, f.getName())));
        if (files.isEmpty()) return;
        // reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures, dataBindingVersion
        Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        int n = p.transform2(files, true, false).getNumberOfLibsModified();
        System.out.println("jetify: " + files.size() + " AARs, " + n + " rewritten to androidx, into " + out);
    }
}
