package transport.compat;

import legacy.LegacyBase;

/**
 * Compatibility alias for the old API.
 */
@Deprecated
public class LegacyTransportCompat extends LegacyBase {
}
