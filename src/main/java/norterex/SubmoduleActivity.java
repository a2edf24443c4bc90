package norterex;

/**
 * Why a submodule counts as active: by default or because it is configured active.
 */
public enum SubmoduleActivity {
    DEFAULT, ACTIVE
}
