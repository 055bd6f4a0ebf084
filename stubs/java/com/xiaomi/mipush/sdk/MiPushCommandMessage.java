// Stand-in for Xiaomi push's MiPushCommandMessage (SDK not served): the result of a command sent
// to the push service. There is no push service, so none is ever delivered.
package com.xiaomi.mipush.sdk;

/**
 * Empty here, while the real class carries the command, its arguments and a result code.
 */
public class MiPushCommandMessage {
}
