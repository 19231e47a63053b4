package transport.compat;

import legacyevent.LegacyBaseTwo;

/**
 * Compatibility alias for the legacy API.
 */
@Deprecated
public class LegacyEventCompat extends LegacyBaseTwo {
}
