/*
 * Annotation processor for types marked with GraphicComponent that hands all of its work to the
 * shared MetaClassGenerator instance. Each round it passes on the annotations, the round and
 * processing environments, the package and simple name for the generated class, an interface name,
 * a key that prefixes the three supported options, the annotation class and a template file name.
 */
package com.elvovel.annotation.processor.metaClasses;

import com.elvovel.common.shared.annotations.GraphicComponent;

import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedOptions;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

@SupportedAnnotationTypes("com.elvovel.common.shared.annotations.GraphicComponent")
@SupportedOptions({"graphicComponentInitializerInterface","graphicComponentInitializerClass","graphicComponentInitializerPackage"})
@SupportedSourceVersion(SourceVersion.RELEASE_8)
public class GraphicComponentProcessor extends AbstractProcessor{

    public static final String GENERATED_PACKAGE = "com.elvovel.networking.client";
    public static final String GENERATED_NAME = "GraphicComponentsInitializerGenerated";

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // The generator's result is returned unchanged; true claims GraphicComponent, so later
        // processors are not asked to handle it this round.
        return MetaClassGenerator.INSTANCE.generateProcessor(
                annotations, roundEnv, processingEnv,
                GENERATED_PACKAGE, GENERATED_NAME, "com.elvovel.networking.client.GraphicComponentInitializer", "graphicComponentInitializer", GraphicComponent.class,
                "GraphicComponentInitializerTemplate.vm");
    }

}
