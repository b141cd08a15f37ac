// Stand-in for Paper's API: who holds a permission that was not given to them.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE,
    FALSE,
    OP,
    NOT_OP
}
