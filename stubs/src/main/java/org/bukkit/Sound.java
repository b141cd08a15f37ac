// Stand-in for Paper's API: the sound names of ExtraGreetings' bundled config.yml and the targets of
// GreetingUtils' fallbacks, but not the names that fall back to them.
package org.bukkit;

public enum Sound {
    UI_TOAST_CHALLENGE_COMPLETE,
    BLOCK_NOTE_BLOCK_BASS,
    ITEM_ARMOR_EQUIP_LEATHER,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_ENDER_DRAGON_AMBIENT,
    ENTITY_BLAZE_HURT,
    ENTITY_GENERIC_SPLASH
}
