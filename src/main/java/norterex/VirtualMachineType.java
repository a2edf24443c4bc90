/*
 * Named kinds of virtual environment, with none for no virtual environment.
 */
package norterex;

public enum VirtualMachineType {
    none, wsl, windowsSandbox, virtualBox, vmware, parallels, windowsHyperV
}
