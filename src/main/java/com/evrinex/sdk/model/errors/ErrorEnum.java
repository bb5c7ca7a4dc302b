package com.evrinex.sdk.model.errors;

/**
 * Maps numeric error codes to named constants. Codes are neither unique nor in ascending order, so
 * what a lookup returns depends on declaration order.
 */
public enum ErrorEnum {

    ContextServerMaintenance(14),

    ViewingServiceErrorServerDown(15),

    // Invalid user credentials used when attempting to validate a user.
    WrongCredentials(100),

    // The consumer is not verified.
    ConsumerNotVerified(103),

    // The user token has expired.
    TokenExpired(105),

    // File with a specified ID could not found.
    FileNotFound(110),

    // Folder with a specified ID could not found.
    FolderNotFound(111),

    // The manifest of the requested item could not be found.
    ManifestNotFound(115),

    // The version specified not valid.
    InvalidServerVersion(107),

    ErrorViewerManifestExpired(118),

    // The project with the specified ID has been archived.
    ProjectArchived(119),

    // The user registration failed.
    RegistrationFailed(120),

    // A valid password was not provided.
    InvalidPassword(121),

    // A valid email address was not provided.
    InvalidEmail(123),

    // An invalid Autodesk ID was specified.
    UnavailableAutodeskId(125),

    // E-mail address provided is already registered.
    EmailAlreadyRegistered(126),

    // First and/or last name were not valid.
    InvalidFirstLastName(127),

    // User is trying to create a file that already exists in the folder.
    FileAlreadyExists(131),

    // User is trying to create a folder that already exists in the folder.
    FolderAlreadyExists(132),

    InvalidDeleteContentRequest(133),

    // The hub is suspended and no data can be changed.
    HubSuspended(141),

    // The hub has exceeded the usage limits.
    HubUsageLimitsExceeded(142),

    // The external token is not valid.
    ExternalTokenInvalid(160),

    // File is not accessible publicly.
    FileNotAccessible(170),

    // Public link has been revoked or never existed.
    PublicLinkNotFound(180),

    // The OAuth token has already expired.
    OauthTokenExpired(191),

    // Credential are missing from the request.
    MissingCredentials(201),

    // Invalid value error for controller/action.
    InvalidValue(202),

    // Resource could not be found by id.
    NotFound(302),

    Invalid(303),

    // User already exists while trying to create user
    UserAlreadyExists(304),

    // Autodesk ID contains invalid characters while trying to creating user
    InvalidEmailCharacters(305),

    Unknown(500),

    ServerUnavailable(789),

    /**
     * Shares code 170 with FileNotAccessible, which is declared earlier, so findByCode(170) never
     * returns this constant.
     */
    ErrorUnauthorizedAction(170),

    // Translation in progress.
    TranslationInProgress(600),

    // Translation failed.
    TranslationFailed(602),

    // Translation is not supported for this file type.
    TranslationNotSupported(603),

    // Translation has been aborted.
    TranslationAborted(604),

    TranslationUnknown(605),

    // Any other exception only relevant for translation requests.
    TranslationUndefined(606),

    General(651),

    FireflyFailureGeneral(653),

    //file is being downloaded, please try again later
    FileIsBeingDownloaded(660),

    // Manifest does not contain sheet list
    ManifestNoSheets(661),
    EmptyHubsList(662),
    FailedToCreateFirstHub(663),
    MissingConfig(664),
    OfflineOldServerVersion(665);


    private final int mErrorCode;

    ErrorEnum(int errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     * Linear scan of values(), which builds a new array on each call. Returns the first match in
     * declaration order, or null for a code no constant carries, so callers must handle null.
     */
    public static ErrorEnum findByCode(int code) {
        for (ErrorEnum errorEnum : values()) {
            if (errorEnum.getErrorCode() == code) {
                return errorEnum;
            }
        }
        return null;
    }

    public final int getErrorCode() {
        return this.mErrorCode;
    }
}
