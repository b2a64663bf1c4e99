// Stand-in for versioncompare's Version (not served here): a version string such as
// "4.11.0-connect" read as its numbers in order (4, 11, 0); the text after them is ignored and a
// missing number counts as 0, so "4.11" equals "4.11.0".
package com.g00fy2.versioncompare;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {
    private static final Pattern LEADING_NUMBERS = Pattern.compile("^\\s*v?(\\d+(?:\\.\\d+)*)");

    private final List<Long> parts = new ArrayList<>();

    public Version(String version) {
        Matcher m = LEADING_NUMBERS.matcher(version == null ? "" : version);
        if (m.find()) {
            for (String part : m.group(1).split("\\.")) parts.add(Long.parseLong(part));
        }
    }

    @Override
    public int compareTo(Version other) {
        int count = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < count; i++) {
            long mine = i < parts.size() ? parts.get(i) : 0;
            long theirs = i < other.parts.size() ? other.parts.get(i) : 0;
            if (mine != theirs) return mine < theirs ? -1 : 1;
        }
        return 0;
    }
}
