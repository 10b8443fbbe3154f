// Stand-in for Siren's alert types: FORCE (update only), OPTION (update or later), SKIP (also skip this version).
package com.eggheadgames.siren;

public enum SirenAlertType { FORCE, OPTION, SKIP }
