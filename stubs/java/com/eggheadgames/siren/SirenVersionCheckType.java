// Stand-in for Siren's check frequency: IMMEDIATELY checks on every call.
package com.eggheadgames.siren;

public enum SirenVersionCheckType { IMMEDIATELY }
