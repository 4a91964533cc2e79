// Stand-in for Baidu's com.baidu.mapapi.search.sug.SuggestionResult: the suggestions for a typed text.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
    }

    private List<SuggestionInfo> allSuggestions;

    SuggestionResult(ERRORNO error) {
        super(error);
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return allSuggestions;
    }
}
