/*
 * Drag-and-drop transfer that keeps the dragged objects in DragSession and passes only its type
 * name, as UTF-8 bytes, through the platform. A drop reads the bytes back and, if any arrived,
 * returns the stored payload.
 */
package norterex;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.jetbrains.annotations.NotNull;

/**
 * Transfers items dragged within the application: the items stay in {@link DragSession}, only a marker passes the
 * platform.
 */
public final class ItemTransfer extends ByteArrayTransfer {
    private static final String TYPE_NAME = "norterex-items";
    /**
     * Registered once when the class loads, under the same name getTypeNames reports, so the id
     * and name pair stay consistent.
     */
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final ItemTransfer INSTANCE = new ItemTransfer();

    private ItemTransfer() {
    }

    @NotNull
    public static ItemTransfer getInstance() {
        return INSTANCE;
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData) {
        // The payload is stored before the marker is written, so a drop that sees the marker can
        // fetch it.
        DragSession.setPayload(object);
        super.javaToNative(TYPE_NAME.getBytes(StandardCharsets.UTF_8), transferData);
    }

    @Override
    protected Object nativeToJava(TransferData transferData) {
        // Only whether marker bytes arrived is checked, not their content; no bytes means null.
        return super.nativeToJava(transferData) != null ? DragSession.getPayload() : null;
    }

    @Override
    protected String[] getTypeNames() {
        return new String[]{TYPE_NAME};
    }

    @Override
    protected int[] getTypeIds() {
        return new int[]{TYPE_ID};
    }
}
