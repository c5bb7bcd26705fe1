/*
 * Declares no members, so it behaves exactly like BaseAuthProvider.
 */
package com.lanrato.riversdk.core;

public class DefaultAuthProvider extends BaseAuthProvider {

}
