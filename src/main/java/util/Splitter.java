/*
 * Splits a character sequence into strings around a separator given as one character, a fixed
 * string or a CharMatcher. Each factory wraps a Strategy that builds a SplitIterator with two
 * hooks, findSeparator and separatorEnd. computeNext uses these hooks to walk the input, and split
 * drains the iterator into an unmodifiable list. Every factory here goes through the one-argument
 * constructor, so trimming is off, the trim matcher is CharMatcher.none() and the limit is
 * Integer.MAX_VALUE.
 */
package util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Extracts non-overlapping substrings from an input string by recognizing
 * appearances of a <i>separator</i>. This separator can be specified as a single
 * {@linkplain #on(char) character}, a fixed {@linkplain #onString(String) string}
 * or a {@link CharMatcher} instance ({@link #onMatcher(CharMatcher)}).
 */
public final class Splitter {
    private final Strategy strategy;
    private final boolean trimResults;
    private final CharMatcher charMatcher;

    private final int limit;

    private Splitter(Strategy strategy) {
        this(strategy, false, CharMatcher.none(), Integer.MAX_VALUE);
    }

    public static Splitter on(char separator) {
        return onMatcher(CharMatcher.is(separator));
    }

    public static Splitter onMatcher(CharMatcher separatorMatcher) {
        Preconditions.checkNotNull(separatorMatcher);
        return new Splitter(new Strategy() {
            @Override
            public SplitIterator iterator(Splitter splitter, CharSequence toSplit) {
                return new SplitIterator(splitter, toSplit) {

                    @Override
                    int separatorEnd(int separatorPosition) {
                        // A character match always consumes exactly one character, so adjacent
                        // separators yield an empty string between them.
                        return separatorPosition + 1;
                    }

                    @Override
                    int findSeparator(int startPosition) {
                        return separatorMatcher.indexIn(toSplit, startPosition);
                    }
                };
            }
        });
    }

    public static Splitter onString(String separator) {
        Preconditions.checkArgument(separator.length() != 0,
                "The separator may not be the empty string.");
        // A one-character separator is routed to the character matcher, and longer ones use the
        // scan below; a null separator throws NullPointerException at length().
        if (separator.length() == 1) {
            return Splitter.on(separator.charAt(0));
        }
        return new Splitter(new Strategy() {
            @Override
            public SplitIterator iterator(Splitter splitter, CharSequence toSplit) {
                return new SplitIterator(splitter, toSplit) {

                    @Override
                    public int separatorEnd(int separatorPosition) {
                        return separatorPosition + separator.length();
                    }

                    @Override
                    public int findSeparator(int startPosition) {
                        int separatorLength = separator.length();
                        int p = startPosition;
                        // last is the final start index where the separator still fits; if the
                        // separator is longer than the input, last is negative, the loop never
                        // runs and the result is -1. For "::" in "a::b", last is 2, p = 1 matches,
                        // and separatorEnd gives 3.
                        int last = toSplit.length() - separatorLength;
                        LOOP:
                        for (; p <= last; p++) {
                            for (int i = 0; i < separatorLength; i++)
                                if (toSplit.charAt(i + p) != separator.charAt(i))
                                    continue LOOP;
                            return p;
                        }
                        return -1;
                    }
                };
            }
        });
    }

    private Iterator<String> iterator(CharSequence toSplit) {
        return strategy.iterator(this, toSplit);
    }

    public List<String> split(CharSequence sequence) {
        Preconditions.checkNotNull(sequence);
        Iterator<String> iterator = iterator(sequence);
        List<String> list = new ArrayList<>();
        while (iterator.hasNext())
            list.add(iterator.next());
        // Tracing on(','), "a,,b" gives "a", "", "b", and an empty input gives one empty string,
        // because a missing separator still yields the rest of the input as a final piece.
        return Collections.unmodifiableList(list);
    }

    private Splitter(Strategy strategy, boolean trimResults, CharMatcher charMatcher, int limit) {
        this.strategy = strategy;
        this.trimResults = trimResults;
        this.charMatcher = charMatcher;
        this.limit = limit;
    }

    private interface Strategy {
        Iterator<String> iterator(Splitter splitter, CharSequence toSplit);
    }

    private abstract static class SplitIterator extends AbstractIterator<String> {
        /**
         * offset is where the next separator search begins; it becomes -1 once the last piece is
         * produced, which ends iteration on the following call.
         */
        int offset = 0;

        final CharMatcher charMatcher;
        final boolean trimResults;
        int limit;
        final CharSequence toSplit;

        protected SplitIterator(Splitter splitter, CharSequence toSplit) {
            this.charMatcher = splitter.charMatcher;
            this.trimResults = splitter.trimResults;
            this.limit = splitter.limit;
            this.toSplit = toSplit;
        }

        @Override
        protected String computeNext() {
            /*
             * The returned string will be from the end of the last match to the beginning of
             * the next one. nextStart is the start position of the returned substring, while
             * offset is the place to start looking for a separator.
             */
            int nextStart = offset;
            // Keep searching until a substring is produced or the input is exhausted.
            while (offset != -1) {
                int start = nextStart;
                int end;
                // With no separator left, the remainder becomes the final piece; otherwise the
                // piece ends at the separator and the search resumes just past it.
                int separatorPosition = findSeparator(offset);
                if (separatorPosition == -1) {
                    end = toSplit.length();
                    offset = -1;
                } else {
                    end = separatorPosition;
                    offset = separatorEnd(separatorPosition);
                }
                if (offset == nextStart) {
                    // Zero-length match at the start position: step forward one character.
                    offset++;
                    if (offset > toSplit.length())
                        offset = -1;
                    continue;
                }
                // These loops strip leading and trailing characters accepted by charMatcher,
                // whether or not trimResults is set.
                while (start < end && charMatcher.matches(toSplit.charAt(start))) {
                    start++;
                }
                while (end > start && charMatcher.matches(toSplit.charAt(end - 1))) {
                    end--;
                }
                // Empty pieces are dropped only when trimResults is set; otherwise an empty string
                // is returned as a piece.
                if (trimResults && start == end) {
                    // Skip the empty result and resume after the separator.
                    nextStart = offset;
                    continue;
                }
                String result;
                // When one result is left in the limit, the piece extends to the end of the input
                // and keeps any later separators. Only its tail is trimmed, and iteration ends.
                if (limit == 1) {
                    end = toSplit.length();
                    offset = -1;
                    while (end > start && charMatcher.matches(toSplit.charAt(end - 1))) {
                        end--;
                    }
                } else {
                    limit--;
                }
                result = toSplit.subSequence(start, end).toString();
                return result;
            }
            return endOfData();
        }

        abstract int separatorEnd(int separatorPosition);

        abstract int findSeparator(int startPosition);
    }
}
