/*
 * Stand-in for umeng social's SocializeEntity (the SDK is not served): the share entity that the
 * stand-in service hands to its listeners; it carries nothing the app reads.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
