/*
 * Stand-in for NewPipe Extractor's SuggestionExtractor. Used by db/DataRepository.searchSuggest
 * through StreamingService.getSuggestionExtractor().
 */
package org.schabi.newpipe.extractor.suggestion;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;

import java.io.IOException;
import java.util.List;

public abstract class SuggestionExtractor {

    public abstract List<String> suggestionList(String query) throws IOException, ExtractionException;
}
