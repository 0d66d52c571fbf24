// Stand-in for MagicIndicator's indicator type (not published to a registry): a view that the navigator puts under the
// selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Empty, unlike the library's, which gets scroll and position callbacks.
 */
public interface IPagerIndicator {
}
