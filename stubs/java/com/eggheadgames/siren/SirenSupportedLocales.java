// Stand-in for Siren's alert languages: Portuguese (English when none is set).
package com.eggheadgames.siren;

public enum SirenSupportedLocales { PT }
