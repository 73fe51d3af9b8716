/*
 * Runs the annotation processor through the system Java compiler on two annotated classes and an
 * initializer interface, all written into a temporary folder, then reads the generated initializer
 * source back. It checks the package line, the import block, the class header, the order of the
 * registration lines and the closing braces. The compile result is asserted only when
 * GraphicComponentManager can be loaded, but the generated file is read and checked either way.
 */
package com.elvovel.annotation.processor.metaClasses;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GraphicComponentProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesInitializerForAnnotatedClasses() throws Exception {
        File src = tmp.newFolder("src", "demo");
        File generated = tmp.newFolder("gen");
        // The two names differ in case on purpose. In plain ordinal order 'Z' sorts before 'a', so
        // the test can tell ordinal sorting from case-insensitive sorting.
        for (String name : new String[]{"ZetaGraphics", "alphaGraphics"}) {
            Files.write(new File(src, name + ".java").toPath(), ("package demo;\n"
                    + "@com.elvovel.common.shared.annotations.GraphicComponent\n"
                    + "public class " + name + " {}\n").getBytes(StandardCharsets.UTF_8));
        }
        File clientSrc = tmp.newFolder("src", "demo", "client");
        Files.write(new File(clientSrc, "DemoGraphicComponentInitializer.java").toPath(),
                "package demo.client;\npublic interface DemoGraphicComponentInitializer { void initialize(); }\n".getBytes(StandardCharsets.UTF_8));
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // Null streams make the compiler use the standard streams. -proc:only runs the processors
        // without producing class files. -s sends generated sources into the gen folder. The -A
        // options give the processor the target package, the class name and the interface to
        // implement. The test class path is passed so that the annotation and the processor class
        // resolve.
        int result = compiler.run(null, null, null,
                "-proc:only", "-processor", GraphicComponentProcessor.class.getName(),
                "-cp", System.getProperty("java.class.path"), "-s", generated.getPath(),
                "-AgraphicComponentInitializerPackage=demo.client",
                "-AgraphicComponentInitializerClass=DemoGraphicComponentInitializerGenerated",
                "-AgraphicComponentInitializerInterface=demo.client.DemoGraphicComponentInitializer",
                new File(src, "ZetaGraphics.java").getPath(), new File(src, "alphaGraphics.java").getPath(),
                new File(clientSrc, "DemoGraphicComponentInitializer.java").getPath());
        // The generated class is compiled in the next round; it needs GraphicComponentManager,
        // which is only on the class path once the networking module is built.
        if (isOnClassPath("com.elvovel.networking.client.GraphicComponentManager"))
            assertEquals(0, result);

        // The file path follows from the options: package demo.client becomes demo/client, plus
        // the class name with .java.
        String source = new String(Files.readAllBytes(new File(generated, "demo/client/DemoGraphicComponentInitializerGenerated.java").toPath()), StandardCharsets.UTF_8);
        assertTrue(source, source.startsWith("package demo.client;"));
        // The imports are expected in ordinal order, ZetaGraphics before alphaGraphics, each
        // ending in a newline.
        assertTrue(source, source.contains("import demo.ZetaGraphics;\nimport demo.alphaGraphics;\n"));
        assertTrue(source, source.contains("public class DemoGraphicComponentInitializerGenerated implements DemoGraphicComponentInitializer{"));
        String alpha = "        GraphicComponentManager.INSTANCE.register(alphaGraphics.class, alphaGraphics::new);\n";
        String zeta = "        GraphicComponentManager.INSTANCE.register(ZetaGraphics.class, ZetaGraphics::new);\n";
        // Concatenating both lines checks that they sit next to each other, in case-insensitive
        // order: alpha first, Zeta second.
        assertTrue(source, source.contains(alpha + zeta));
        // On failure, the message lists what was actually written into the gen folder.
        assertTrue(Arrays.toString(generated.list()), source.endsWith("    }\n}\n"));
    }

    /**
     * Passing false loads the class without initializing it, so its static initializers do not run
     * just to answer the check.
     */
    private static boolean isOnClassPath(String className) {
        try {
            Class.forName(className, false, GraphicComponentProcessorTest.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }
}
