/*
 * Stand-in for the serial transport of the MT card reader library, which no registry serves. It is
 * only the type of an unused field in USB.
 */
package Lib.Transfer;

public class SerialPort {
}
