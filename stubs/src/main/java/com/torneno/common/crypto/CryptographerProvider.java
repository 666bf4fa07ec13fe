// Stand-in for the host platform's system cryptographer; the certificate stand-in keeps nothing
// encrypted, so it offers no operations.
package com.torneno.common.crypto;

public class CryptographerProvider {
}
