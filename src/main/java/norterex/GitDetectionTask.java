/*
 * Finds a working Git command-line executable for the setup wizard and reports one primary path
 * plus alternatives. The configured executable is tested first. Then a directory list is built
 * from PATH plus platform-specific install locations, and each directory's git binary is run to
 * read its version. The first executable that reports a supported version becomes primary. Every
 * other one that runs is kept as an alternative. run() does the search as a progress job, hands
 * the result to the wizard, and re-enables the wizard step afterwards.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitDetectionTask
  implements ProgressJob
{
    private static final Logger log = LoggerFactory.getLogger( "norterex.setup" );

    private final SetupWizard wizard;

    private final LicenseInfo        environment;
    private final Executor executor;
    private final WizardStep            step;
    private final GitSettings         gitSettings;
    private final boolean                 forceSelection;
    private final UiContext errorHandler;

    /**
     * Returns null only when no candidate ran at all; otherwise first is the chosen executable and
     * second an unmodifiable list of the rest, in search order.
     */
    @Nullable
    public static
    ApiPair<Path, List<Path>>
    findGitExecutable( @NotNull GitSettings        gitSettings,
                       @NotNull Executor          executor,
                       @NotNull LicenseInfo         environment,
                       @NotNull Progress          progress,
                       @Nullable UiContext errorHandler )
    {
        // Stays null until some candidate both runs and reports a supported version; the
        // configured executable gets the first chance.
        Path mostLikelyGitExe = null;

        final Path configuredPath = gitSettings.getExecutable();
        if ( configuredPath != null )
        {
            final ApiPair<Path, Boolean> pair = testExecutable(
              configuredPath,
              executor,
              progress,
              errorHandler );

            // A configured executable that fails or is unsupported is simply dropped here; it only
            // comes back as an alternative if its directory is also in the search list.
            if ( pair != null && pair.second )
            {
                mostLikelyGitExe = pair.first;
            }
        }

        final String pathEnv = System.getenv( "PATH" );
        final List<String> pathList = StringUtil.split(
          StringUtil.nullToEmpty( pathEnv ),
          File.pathSeparator,
          false );

        // drop empty entries and add the usual Git installation directories
        Lists.removeAll( pathList, "" );
        if ( OsUtil.isUnix() )
        {
            // Flatpak order: bundled git/bin (when libcurl suffices), /app/bin, then the host's
            // /usr/bin, /usr/local/bin and /usr/local/git/bin, then the PATH entries.
            if ( OsUtil.isFlatpak() )
            {
                pathList.addFirst( "/var/run/host/usr/local/git/bin" );
                pathList.addFirst( "/var/run/host/usr/local/bin" );
                pathList.addFirst( "/var/run/host/usr/bin" );

                pathList.addFirst( "/app/bin" );

                if ( GitClient.hasSufficientLibcurl() )
                {
                    final String gitExecPath = resolvePath( environment, "git/bin" );
                    pathList.addFirst( gitExecPath );
                }
            }
            else
            {
                // Outside Flatpak the order is /usr/bin, /usr/local/bin, /usr/local/git/bin, then
                // PATH, and the bundled git/bin goes last via add rather than addFirst.
                pathList.addFirst( "/usr/local/git/bin" );
                pathList.addFirst( "/usr/local/bin" );
                pathList.addFirst( "/usr/bin" );

                if ( GitClient.hasSufficientLibcurl() )
                {
                    final String       gitExecPath = resolvePath( environment, "git/bin" );
                    pathList.add( gitExecPath );
                }
            }
        }
        else if ( OsUtil.isWindows() )
        {
            // An empty ProgramFiles value is treated the same as an unset one.
            final String programFilesEnv = StringUtil.emptyToNull( System.getenv( "ProgramFiles" ) );
            if ( programFilesEnv != null )
            {
                pathList.addFirst( NioFiles.toPathString( NioFiles.get( programFilesEnv, "Git/bin" ) ) );
            }

            // Registry lookups only happen when JNA is available. Because both use addFirst, the
            // GitForWindows InstallPath ends up ahead of the uninstall entry, which is ahead of
            // ProgramFiles\Git\bin.
            if ( SystemEnvironment.isJnaAvailable() )
            {
                String installPath = SystemEnvironment.readRegistryString(
                  "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Git_is1",
                  "InstallLocation" );
                if ( installPath != null )
                {
                    log.debug( "Found registry entry 1: " + installPath );
                    final Path newPath = NioFiles.tryGet( installPath, "bin/git.exe" );
                    // A null result from tryGet is treated as a path that could not be composed,
                    // so nothing is added.
                    if ( newPath != null )
                    {
                        pathList.addFirst( NioFiles.toPathString( newPath ) );
                    }
                    else
                    {
                        log.warn( "... but composed path is invalid" );
                    }
                }

                installPath = SystemEnvironment.readRegistryString(
                  "SOFTWARE\\GitForWindows",
                  "InstallPath" );
                if ( installPath != null )
                {
                    log.debug( "Found registry entry 2: " + installPath );
                    pathList.addFirst( installPath );
                }
            }

            // allow to find Git for Windows within installation
            pathList.add( resolvePath( environment, "git/bin" ) );
        }

        final List<Path> alternatives = new ArrayList<>();
        final Iterator<String> iterator = new DirectoryIterator( pathList, progress );
        while ( iterator.hasNext() )
        {
            final Path dir = NioFiles.tryGet( iterator.next() );
            // Entries that cannot be parsed, are relative or are not existing directories are
            // skipped before any process is started.
            if ( dir == null || !isValidPathEntry( dir ) )
            {
                continue;
            }

            final Path gitPath = resolveGitBinary( "git", dir );
            log.debug( "Testing for " + gitPath );

            // On macOS, /usr/bin/git is tested only if one of the two other Git locations below is
            // executable; otherwise it is treated as not yet installed.
            if ( OsUtil.isMac()
                 && "/usr/bin/git".equals( NioFiles.toPathString( gitPath ) ) )
            {
                final String commandLineToolsGit = "/usr/local/git/bin/git";
                final String gitFromXcode = "/Library/Developer/CommandLineTools/usr/bin/git";

                if ( !( ( new File( commandLineToolsGit) ).canExecute()
                        || ( new File( gitFromXcode) ).canExecute() ) )
                {
                    log.debug(
                      NioFiles.toPathString( gitPath )
                      + " skipped, because neither "
                      + commandLineToolsGit + " nor " + gitFromXcode
                      + " exist and hence Git seems not yet installed" );

                    continue;
                }
            }

            // A null result means the file is missing or running it failed; such paths are neither
            // primary nor alternative.
            final ApiPair<Path, Boolean> executable = testExecutable( gitPath, executor, progress, errorHandler );
            if ( executable != null )
            {
                // Example: configured path unsupported, then A unsupported, B supported, C
                // supported gives primary B and alternatives [A, C]. When the configured
                // executable was supported, it is found again in its PATH directory and lands
                // among the alternatives too.
                if ( mostLikelyGitExe == null && executable.second )
                {
                    mostLikelyGitExe = executable.first;
                    continue;
                }
                alternatives.add( executable.first );
            }
        }

        final Path primary;
        if ( mostLikelyGitExe != null )
        {
            primary = mostLikelyGitExe;
        }
        else if ( alternatives.size() > 0 )
        {
            // With no supported executable, the first one that ran at all is still returned as
            // primary.
            primary = alternatives.removeFirst();
        }
        else
        {
            return null;
        }

        final List<Path> otherPaths = Lists.toUnmodifiable( alternatives );
        return new ApiPair<>( primary, otherPaths );
    }

    public
    GitDetectionTask( SetupWizard wizard, LicenseInfo environment, Executor executor,
                      WizardStep step,
                      GitSettings gitSettings,
                      boolean forceSelection,
                      UiContext errorHandler )
    {
        this.wizard = wizard;
        this.environment = environment;
        this.executor = executor;
        this.step = step;
        this.gitSettings = gitSettings;
        this.forceSelection = forceSelection;

        this.errorHandler = errorHandler;
    }

    /**
     * Detection reports into a sub-range of the given progress. The step is re-enabled in finally,
     * on the wizard's callback executor, even if detection or onGitDetected throws.
     */
    @Override
    public Result run( @NotNull final Progress progress, @NotNull CancelToken cancelToken )
    {
        try
        {
            final ApiPair<Path, List<Path>> result = findGitExecutable(
              this.gitSettings,
              this.executor,
              this.environment,
              ProgressRanges.subRange( progress, 0, 2 ),
              this.errorHandler );

            return this.wizard.onGitDetected(
              result,
              this.gitSettings.isOwnCredentialHelper(),
              this.forceSelection );
        }
        finally
        {
            UiThread.execute( () -> this.step.setEnabled( true ), this.wizard.getCallbackExecutor() );
        }
    }

    /**
     * Rejects relative entries and paths that are not existing directories, logging the reason for
     * each.
     */
    private static boolean
    isValidPathEntry( Path dir )
    {
        if ( !dir.isAbsolute() )
        {
            log.debug( "Skipping path entry '" + dir + "' (not absolute)" );
            return false;
        }

        if ( !Files.isDirectory( dir ) )
        {
            log.debug( "Skipping path entry '" + dir + "' (no directory)" );
            return false;
        }

        return true;
    }

    /**
     * Returns null when the path is not a regular file or a GitException is raised. Otherwise
     * returns the path paired with whether the reported version is non-null and supported.
     */
    @Nullable
    private static ApiPair<Path, Boolean>
    testExecutable( @NotNull Path gitPath, @NotNull Executor executor, @NotNull Progress progress,
                    @Nullable UiContext errorHandler )
    {
        if ( !Files.isRegularFile( gitPath ) )
        {
            return null;
        }

        try
        {
            progress.setText( "Testing " + gitPath );

            String version = GitVerifier.createVersionCommand( gitPath, executor, errorHandler )
              .getVersion( true );

            final boolean supported = ( version != null && GitVerifier.isSupported( version ) );

            return new ApiPair<>( gitPath, supported );
        }
        catch ( GitException e )
        {
            log.debug( e.getMessage() );
        }

        return null;
    }

    /**
     * Resolves the relative path against the installation directory and returns it as a path
     * string, ready to be put in the search list.
     */
    private static String
    resolvePath( LicenseInfo environment, String path )
    {
        return NioFiles.toPathString(
          environment.getInstallationDirectory().resolve( path ) );
    }

    /**
     * Turns a directory into its git binary path, appending .exe on Windows, e.g. dir plus git
     * gives dir/git.exe there.
     */
    private static Path
    resolveGitBinary( String gitName, Path gitPath )
    {
        if ( OsUtil.isWindows() )
        {
            gitName = gitName + ".exe";
        }

        return gitPath.resolve( gitName );
    }
}
