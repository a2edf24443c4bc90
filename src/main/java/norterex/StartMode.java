package norterex;

/**
 * What NorteRex opens on start.
 */
public enum StartMode {
    background, wt, log, blame, deepGit
}
