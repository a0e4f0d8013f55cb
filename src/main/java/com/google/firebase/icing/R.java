package com.google.firebase.icing;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int allowShortcuts = 2130968621;
        public static final int contentProviderUri = 2130968867;
        public static final int corpusId = 2130968884;
        public static final int corpusVersion = 2130968885;
        public static final int defaultIntentAction = 2130968897;
        public static final int defaultIntentActivity = 2130968898;
        public static final int defaultIntentData = 2130968899;
        public static final int documentMaxAgeSecs = 2130968914;
        public static final int featureType = 2130969001;
        public static final int indexPrefixes = 2130969066;
        public static final int inputEnabled = 2130969069;
        public static final int noIndex = 2130969279;
        public static final int paramName = 2130969299;
        public static final int paramValue = 2130969300;
        public static final int perAccountTemplate = 2130969308;
        public static final int schemaOrgProperty = 2130969369;
        public static final int schemaOrgType = 2130969370;
        public static final int searchEnabled = 2130969380;
        public static final int searchLabel = 2130969383;
        public static final int sectionContent = 2130969386;
        public static final int sectionFormat = 2130969387;
        public static final int sectionId = 2130969388;
        public static final int sectionType = 2130969389;
        public static final int sectionWeight = 2130969390;
        public static final int semanticallySearchable = 2130969396;
        public static final int settingsDescription = 2130969397;
        public static final int sourceClass = 2130969426;
        public static final int subsectionSeparator = 2130969461;
        public static final int toAddressesSection = 2130969563;
        public static final int trimmable = 2130969580;
        public static final int userInputSection = 2130969594;
        public static final int userInputTag = 2130969595;
        public static final int userInputValue = 2130969596;

        private attr() {
        }
    }

    public static final class id {
        public static final int contact = 2131362061;
        public static final int date = 2131362191;
        public static final int demote_common_words = 2131362199;
        public static final int demote_rfc822_hostnames = 2131362200;
        public static final int email = 2131362252;
        public static final int html = 2131362374;
        public static final int icon_uri = 2131362386;
        public static final int index_entity_types = 2131362406;
        public static final int instant_message = 2131362410;
        public static final int intent_action = 2131362411;
        public static final int intent_activity = 2131362412;
        public static final int intent_data = 2131362413;
        public static final int intent_data_id = 2131362414;
        public static final int intent_extra_data = 2131362415;
        public static final int large_icon_uri = 2131362440;
        public static final int match_global_nicknames = 2131362471;
        public static final int omnibox_title_section = 2131362562;
        public static final int omnibox_url_section = 2131362563;
        public static final int plain = 2131362647;
        public static final int rfc822 = 2131362811;
        public static final int text1 = 2131362962;
        public static final int text2 = 2131362963;
        public static final int thing_proto = 2131362999;
        public static final int url = 2131363119;

        private id() {
        }
    }

    public static final class styleable {
        public static final int Corpus_contentProviderUri = 0;
        public static final int Corpus_corpusId = 1;
        public static final int Corpus_corpusVersion = 2;
        public static final int Corpus_documentMaxAgeSecs = 3;
        public static final int Corpus_perAccountTemplate = 4;
        public static final int Corpus_schemaOrgType = 5;
        public static final int Corpus_semanticallySearchable = 6;
        public static final int Corpus_trimmable = 7;
        public static final int FeatureParam_paramName = 0;
        public static final int FeatureParam_paramValue = 1;
        public static final int GlobalSearchCorpus_allowShortcuts = 0;
        public static final int GlobalSearchSection_sectionContent = 0;
        public static final int GlobalSearchSection_sectionType = 1;
        public static final int GlobalSearch_defaultIntentAction = 0;
        public static final int GlobalSearch_defaultIntentActivity = 1;
        public static final int GlobalSearch_defaultIntentData = 2;
        public static final int GlobalSearch_searchEnabled = 3;
        public static final int GlobalSearch_searchLabel = 4;
        public static final int GlobalSearch_settingsDescription = 5;
        public static final int IMECorpus_inputEnabled = 0;
        public static final int IMECorpus_sourceClass = 1;
        public static final int IMECorpus_toAddressesSection = 2;
        public static final int IMECorpus_userInputSection = 3;
        public static final int IMECorpus_userInputTag = 4;
        public static final int IMECorpus_userInputValue = 5;
        public static final int SectionFeature_featureType = 0;
        public static final int Section_indexPrefixes = 0;
        public static final int Section_noIndex = 1;
        public static final int Section_schemaOrgProperty = 2;
        public static final int Section_sectionFormat = 3;
        public static final int Section_sectionId = 4;
        public static final int Section_sectionWeight = 5;
        public static final int Section_subsectionSeparator = 6;
        public static final int[] Corpus = {2130968867, 2130968884, 2130968885, 2130968914, 2130969308, 2130969370, 2130969396, 2130969580};
        public static final int[] SectionFeature = {2130969001};
        public static final int[] GlobalSearch = {2130968897, 2130968898, 2130968899, 2130969380, 2130969383, 2130969397};
        public static final int[] GlobalSearchSection = {2130969386, 2130969389};
        public static final int[] GlobalSearchCorpus = {2130968621};
        public static final int[] FeatureParam = {2130969299, 2130969300};
        public static final int[] Section = {2130969066, 2130969279, 2130969369, 2130969387, 2130969388, 2130969390, 2130969461};
        public static final int[] IMECorpus = {2130969069, 2130969426, 2130969563, 2130969594, 2130969595, 2130969596};
        public static final int[] AppDataSearch = new int[0];

        private styleable() {
        }
    }
}
