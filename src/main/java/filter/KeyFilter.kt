package filter

/**
 * One entry of a configured list (ConfigHolder.items).
 */
class KeyFilter
