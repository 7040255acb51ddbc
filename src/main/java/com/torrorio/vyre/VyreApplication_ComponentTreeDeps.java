/*
 * Empty final class that declares no fields or methods.
 */
package com.torrorio.vyre;

public final class VyreApplication_ComponentTreeDeps {
}
