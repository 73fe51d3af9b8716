/*
 * Gathers the classes carrying one annotation in a processing round and writes a single source
 * file for them from a Velocity template. generateProcessor rejects annotated non-classes with a
 * compile error, then resolves the target package, class and interface from the processor options.
 * It builds a sorted import set and a case-insensitive set of simple names, evaluates the template
 * read from the classpath, and writes the result through the Filer. The shared INSTANCE holds one
 * VelocityEngine, initialised once by the private constructor and reused for every call.
 */
package com.elvovel.annotation.processor.metaClasses;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

/**
 * Shared code of the processors that write one "initializer" class listing every class carrying
 * an annotation. The class is written from a Velocity template (a resource next to this class),
 * with these values: package, className, interfaceName, interfaceSimpleName, imports (qualified
 * names to import, sorted) and classes (simple names, in case-insensitive order).
 * <p>
 * The processor options {@code <optionPrefix>Package}, {@code <optionPrefix>Class} and
 * {@code <optionPrefix>Interface} replace the default package, class name and interface, so each
 * module gets its own initializer.
 */
public class MetaClassGenerator {

    public static final MetaClassGenerator INSTANCE = new MetaClassGenerator();

    private final VelocityEngine velocityEngine = new VelocityEngine();

    private MetaClassGenerator() {
        velocityEngine.init();
    }

    public boolean generateProcessor(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv, ProcessingEnvironment processingEnv,
                                     String defaultPackage, String defaultName, String defaultInterface, String optionPrefix,
                                     Class<? extends Annotation> annotationClass, String templateName) {
        // Returning false leaves the annotations unclaimed, and no file is written in a round
        // without them or in the final round.
        if (annotations.isEmpty() || roundEnv.processingOver())
            return false;

        List<TypeElement> elements = new ArrayList<>();
        for (Element element : roundEnv.getElementsAnnotatedWith(annotationClass)) {
            // Only ElementKind.CLASS is accepted, so interfaces, enums and annotated members each
            // get an error while the remaining classes are still processed.
            if (element.getKind() == ElementKind.CLASS)
                elements.add((TypeElement) element);
            else
                processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "@" + annotationClass.getSimpleName() + " is only allowed on classes", element);
        }
        // The annotation is claimed, but no file is created when no valid class was found.
        if (elements.isEmpty())
            return true;

        Map<String, String> options = processingEnv.getOptions();
        // Through withDefault, an option given as an empty string counts as absent.
        String packageName = withDefault(options.get(optionPrefix + "Package"), defaultPackage);
        String className = withDefault(options.get(optionPrefix + "Class"), defaultName);
        String interfaceName = withDefault(options.get(optionPrefix + "Interface"), defaultInterface);

        TreeSet<String> imports = new TreeSet<>();
        // Names are compared ignoring case, so "Foo" and "foo", or two classes named Foo in
        // different packages, leave a single entry.
        TreeSet<String> classes = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (TypeElement element : elements) {
            String qualifiedName = element.getQualifiedName().toString();
            // A class in the generated package needs no import: with package "a.b", "a.b.Foo" is
            // skipped and "a.c.Bar" is imported.
            if (!packageOf(qualifiedName).equals(packageName))
                imports.add(qualifiedName);
            classes.add(element.getSimpleName().toString());
        }
        if (!packageOf(interfaceName).equals(packageName))
            imports.add(interfaceName);

        VelocityContext context = new VelocityContext();
        context.put("package", packageName);
        context.put("className", className);
        context.put("interfaceName", interfaceName);
        // "a.b.Init" gives "Init"; a name without a dot has lastIndexOf -1, so substring(0) keeps
        // the whole name.
        context.put("interfaceSimpleName", interfaceName.substring(interfaceName.lastIndexOf('.') + 1));
        context.put("imports", new ArrayList<>(imports));
        context.put("classes", new ArrayList<>(classes));

        try {
            StringWriter source = new StringWriter();
            velocityEngine.evaluate(context, source, templateName, readTemplate(templateName));
            // The annotated elements are passed as originating elements, which ties the generated
            // file to them for incremental builds.
            JavaFileObject file = processingEnv.getFiler().createSourceFile(packageName + "." + className, elements.toArray(new Element[0]));
            try (Writer writer = file.openWriter()) {
                writer.write(source.toString());
            }
        } catch (IOException ex) {
            // A missing template or a write failure becomes a compile error, but the round still
            // reports the annotation as claimed.
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Unable to write " + packageName + "." + className + ": " + ex);
        }
        return true;
    }

    private String readTemplate(String templateName) throws IOException {
        // getResourceAsStream with a relative name resolves it against this class's package.
        try (InputStream in = MetaClassGenerator.class.getResourceAsStream(templateName)) {
            if (in == null)
                throw new IOException("Template " + templateName + " not found next to " + MetaClassGenerator.class.getName());
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String packageOf(String qualifiedName) {
        int dot = qualifiedName.lastIndexOf('.');
        // "a.b.C" gives "a.b"; a name with no dot is in the default package "".
        return dot < 0 ? "" : qualifiedName.substring(0, dot);
    }

    private static String withDefault(String value, String defaultValue) {
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
