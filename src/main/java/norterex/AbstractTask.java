package norterex;

/**
 * What a dialog carries out when the user confirms it.
 */
abstract class AbstractTask {
    protected abstract void onOk();
}
