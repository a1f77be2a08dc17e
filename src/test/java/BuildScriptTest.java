/*
 * Tests the compiled build script by running it through RunBuildScript.runOn on ProjectBuilder
 * projects, then reading each project's buildscript handler. One test checks the repositories and
 * classpath the script gives a root project, another that a child project's buildscript stays
 * empty, and the last that the script class and its nested closure classes each report an original
 * class name and content hash. Each project is rooted in a fresh JUnit temporary directory.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.gradle.api.Project;
import org.gradle.api.artifacts.repositories.UrlArtifactRepository;
import org.gradle.api.initialization.dsl.ScriptHandler;
import org.gradle.internal.scripts.ScriptOrigin;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildScriptTest {

    @TempDir
    File dir;

    /**
     * Flattens the classpath dependencies to group:name:version strings so whole lists can be
     * compared with assertEquals.
     */
    private static List<String> classpath(Project project) {
        return project.getBuildscript().getConfigurations().getByName(ScriptHandler.CLASSPATH_CONFIGURATION).getDependencies().stream()
                .map(d -> d.getGroup() + ":" + d.getName() + ":" + d.getVersion()).collect(Collectors.toList());
    }

    @Test
    void rootProjectGetsGoogleJCenterAndTheAndroidGradlePlugin() {
        Project root = ProjectBuilder.builder().withProjectDir(dir).build();
        // runOn makes a new script instance, initialises it with the project's services and runs
        // it, so the buildscript is read only after the script has run.
        RunBuildScript.runOn(root);

        List<String> repositories = root.getBuildscript().getRepositories().stream()
                .map(r -> r.getName() + " " + ((UrlArtifactRepository) r).getUrl()).collect(Collectors.toList());
        // Comparing whole lists checks both the order of the repositories and that no extra one
        // was added.
        assertEquals(List.of("Google https://dl.google.com/dl/android/maven2/", "BintrayJCenter https://jcenter.bintray.com/"), repositories);
        assertEquals(List.of("com.android.tools.build:gradle:3.5.0"), classpath(root));
    }

    @Test
    void childProjectKeepsItsBuildscriptEmpty() {
        Project root = ProjectBuilder.builder().withProjectDir(dir).build();
        // The parent makes this a non-root project; only the child is run, never the root.
        Project child = ProjectBuilder.builder().withName("app").withParent(root).build();
        RunBuildScript.runOn(child);

        assertTrue(child.getBuildscript().getRepositories().isEmpty());
        assertTrue(classpath(child).isEmpty());
    }

    @Test
    void eachClassReportsItsOrigin() {
        // The closure classes get two nulls because the test only calls their origin getters.
        List<ScriptOrigin> origins = List.of(new build_8gjw40y39b80vwcsdpodhlv6v(),
                new build_8gjw40y39b80vwcsdpodhlv6v$_run_closure1(null, null),
                new build_8gjw40y39b80vwcsdpodhlv6v$_run_closure1$_closure2(null, null),
                new build_8gjw40y39b80vwcsdpodhlv6v$_run_closure1$_closure3(null, null));
        // Each entry pairs the original class name with the content hash, and closure names extend
        // the base name with their nesting suffixes.
        assertEquals(List.of("_BuildScript_ a3563b3f5c566c6255d830e1e1b26cd7",
                        "_BuildScript_$_run_closure1 1646628ab363366fd99f68ccf13b757e",
                        "_BuildScript_$_run_closure1$_closure2 81eba757e1a00e08587cc43f0688884d",
                        "_BuildScript_$_run_closure1$_closure3 64bab3a466ec28f3b9680cb60cf394a8"),
                origins.stream().map(o -> o.getOriginalClassName() + " " + o.getContentHash()).collect(Collectors.toList()));
    }
}
