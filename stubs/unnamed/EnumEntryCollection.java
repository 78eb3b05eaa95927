// Stand-in for kotlin.enums.EnumEntries, in Java so that it can stay raw like ReadOnlyListBase.
package unnamed;

@SuppressWarnings("rawtypes")
public interface EnumEntryCollection extends kotlin.enums.EnumEntries {
}
