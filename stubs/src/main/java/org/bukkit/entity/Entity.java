// Stand-in for a Minecraft entity, not the real one: a name and scoreboard tags.
package org.bukkit.entity;

import java.util.Set;

public class Entity {

    private final String name;
    private final Set<String> tags;

    public Entity(String name, Set<String> tags) {
        this.name = name;
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public Set<String> getScoreboardTags() {
        return tags;
    }
}
