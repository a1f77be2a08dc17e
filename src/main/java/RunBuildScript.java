import java.io.File;

import org.gradle.api.Project;
import org.gradle.api.artifacts.Dependency;
import org.gradle.api.artifacts.repositories.ArtifactRepository;
import org.gradle.api.artifacts.repositories.UrlArtifactRepository;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.initialization.dsl.ScriptHandler;
import org.gradle.testfixtures.ProjectBuilder;

/**
 * Does Gradle's part for the compiled build script: builds a root project in the directory
 * named by the first argument with one child project for each further argument, runs the
 * script on every project and prints what it gave each project's buildscript.
 */
public class RunBuildScript {

    public static void main(String[] args) {
        // The first argument is required and names the root directory; with no arguments this
        // throws ArrayIndexOutOfBoundsException.
        Project root = ProjectBuilder.builder().withProjectDir(new File(args[0])).build();
        for (int i = 1; i < args.length; i++) {
            ProjectBuilder.builder().withName(args[i]).withParent(root).build();
        }
        // getAllprojects includes the root and every child, and each project gets its own script
        // instance.
        for (Project project : root.getAllprojects()) {
            build_8gjw40y39b80vwcsdpodhlv6v script = runOn(project);
            ScriptHandler buildscript = project.getBuildscript();
            System.out.println("project " + project.getPath());
            for (ArtifactRepository repository : buildscript.getRepositories()) {
                // Every repository is assumed to have a URL; any other kind throws
                // ClassCastException here.
                System.out.println("  repository " + repository.getName() + " " + ((UrlArtifactRepository) repository).getUrl());
            }
            for (Dependency dependency : buildscript.getConfigurations().getByName(ScriptHandler.CLASSPATH_CONFIGURATION).getDependencies()) {
                System.out.println("  classpath " + dependency.getGroup() + ":" + dependency.getName() + ":" + dependency.getVersion());
            }
            System.out.println("  origin " + script.getOriginalClassName() + " " + script.getContentHash());
        }
    }

    /** Loads the script on the project with the project's services and runs it, as Gradle does. */
    static build_8gjw40y39b80vwcsdpodhlv6v runOn(Project project) {
        build_8gjw40y39b80vwcsdpodhlv6v script = new build_8gjw40y39b80vwcsdpodhlv6v();
        // The script needs the project and its services before it runs.
        script.init(project, ((ProjectInternal) project).getServices());
        script.run();
        return script;
    }
}
