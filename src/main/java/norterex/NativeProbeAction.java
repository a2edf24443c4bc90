package norterex;

import com.sun.jna.Native;

/**
 * Debug command. Running it ends the whole process.
 */
class NativeProbeAction extends Command {

    NativeProbeAction() {
        setMode(UpdateMode.off);
    }

    @Override
    protected void doWork() {
        // Native call with null pointers; this crashes the process on purpose.
        Native.ffi_call(0, 0, 0, 0);
    }
}
