/*
 * Wraps one string, path_signature. The class has no setter or constructor for it, so it is null
 * unless filled from outside.
 */
package com.teltevo.tallermoto.model.company;

/** The signed-in user's stored signature image. */
public class UserSignature {
    private String path_signature;

    public String getPath_signature() {
        return path_signature;
    }
}
