/*
 * Models a game challenge from one user, aimed either at a named opponent or, when the target is
 * null, at no one as a seek. The constructors chain into the full one, which fills unspecified
 * values from the DEFAULT constants. It routes from, game type and color through their setters, so
 * a null initiator is rejected and a null type or color falls back to Chess or UNDEFINED. A copy
 * constructor duplicates another challenge, including its by field, and gives the copy a fresh
 * time config. Equality uses the id when both sides have one and otherwise compares the settings
 * field by field.
 */
package com.dorvolio.live.client.impl;

import com.dorvolio.live.client.Challenge;
import com.dorvolio.live.client.PieceColor;
import com.dorvolio.live.client.User;
import com.dorvolio.live.util.GameRatingClass;
import com.dorvolio.live.util.GameTimeClass;
import com.dorvolio.live.util.GameTimeConfig;
import com.dorvolio.live.util.GameType;

/**
 * Challenge implementation
 */
public class ChallengeImpl implements Challenge {

	public static final Long DEFAULT_ID = null;
	public static final String DEFAULT_TO = null;
	public static final GameType DEFAULT_GAME_TYPE = GameType.Chess;
	public static final PieceColor DEFAULT_COLOR = PieceColor.UNDEFINED;
	public static final Boolean DEFAULT_RATED = true;
	public static final Integer DEFAULT_BASE_TIME = 50;
	public static final Integer DEFAULT_TIME_INCREMENT = 3;
	/**
	 * Every challenge built without an explicit time config holds this one shared instance.
	 */
	public static final GameTimeConfig DEFAULT_GAME_TIME_CONFIG = new GameTimeConfig(DEFAULT_BASE_TIME, DEFAULT_TIME_INCREMENT);
	public static final Integer DEFAULT_MIN_MEMBERSHIP_LEVEL = null;
	public static final Integer DEFAULT_MIN_RATING = null;
	public static final Integer DEFAULT_MAX_RATING = null;
	public static final Long DEFAULT_REMATCH_GAME_ID = null;
	
	private Long id;
	private User from;
	private String to;
	private GameType gameType;
	private PieceColor color;
	private Boolean rated;
	private GameTimeConfig gameTimeConfig;
	private Integer minMembershipLevel;
	private Integer minRating;
	private Integer maxRating;
	private String by;
	private Long rematchGameId;

	public ChallengeImpl(User from) {
		this(DEFAULT_ID, from);
	}

	public ChallengeImpl(User from, String to) {
		this(DEFAULT_ID, from, to,
				DEFAULT_GAME_TYPE, DEFAULT_COLOR, DEFAULT_RATED, DEFAULT_GAME_TIME_CONFIG,
				DEFAULT_MIN_MEMBERSHIP_LEVEL, DEFAULT_MIN_RATING, DEFAULT_MAX_RATING,
				DEFAULT_REMATCH_GAME_ID);				
	}

	public ChallengeImpl(Long id, User from) {
		this(id, from, DEFAULT_TO,
				DEFAULT_GAME_TYPE, DEFAULT_COLOR, DEFAULT_RATED, DEFAULT_GAME_TIME_CONFIG,
				DEFAULT_MIN_MEMBERSHIP_LEVEL, DEFAULT_MIN_RATING, DEFAULT_MAX_RATING,
				DEFAULT_REMATCH_GAME_ID);				
	}

	public ChallengeImpl(User from, String to,
			GameType gameType, PieceColor color, Boolean rated, GameTimeConfig gameTimeConfig,
			Integer minMembershipLevel, Integer minRating, Integer maxRating) {
		this(DEFAULT_ID, from, to,
				gameType, color, rated, gameTimeConfig,
				minMembershipLevel, minRating, maxRating,
				DEFAULT_REMATCH_GAME_ID);				
	}

	public ChallengeImpl(Long id, User from, String to,
			GameType gameType, PieceColor color, Boolean rated, GameTimeConfig gameTimeConfig,
			Integer minMembershipLevel, Integer minRating, Integer maxRating) {
		this(id, from, to,
				gameType, color, rated, gameTimeConfig,
				minMembershipLevel, minRating, maxRating,
				DEFAULT_REMATCH_GAME_ID);				
	}

	public ChallengeImpl(Long id, User from, String to,
			GameType gameType, PieceColor color, Boolean rated, GameTimeConfig gameTimeConfig,
			Integer minMembershipLevel, Integer minRating, Integer maxRating,
			Long rematchGameId) {
		this.id = id;
		// Going through the setters here enforces the non-null initiator and the type and color
		// fallbacks; the other fields, including to, are stored as given.
		setFrom(from);
		this.to = to;
		setGameType(gameType);
		setColor(color);
		this.rated = rated;
		this.gameTimeConfig = gameTimeConfig;
		this.minMembershipLevel = minMembershipLevel;
		this.minRating = minRating;
		this.maxRating = maxRating;
		this.rematchGameId = rematchGameId; 
	}

	public ChallengeImpl(Challenge ch) {
		this.id = ch.getId();
		// Unlike the other constructors, this one assigns from, game type and color directly, so
		// none of their checks or fallbacks apply.
		this.from = ch.getFrom();
		this.to = ch.getTo();
		this.gameType = ch.getGameType();
		this.color = ch.getColor();
		this.rated = ch.isRated();
		// The time config is rebuilt from its base time and increment rather than shared; a source
		// whose time config is null makes this throw NullPointerException.
		this.gameTimeConfig = new GameTimeConfig(ch.getGameTimeConfig().getBaseTime(), ch.getGameTimeConfig().getTimeIncrement());
		this.minMembershipLevel = ch.getMinMembershipLevel();
		this.minRating = ch.getMinRating();
		this.maxRating = ch.getMaxRating();
		this.by = ch.getBy();
		this.rematchGameId = ch.getRematchGameId();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public User getFrom() {
		return from;
	}
	
	public void setFrom(User from) {
		if (from == null) throw new NullPointerException("The user-initiator (the from property) must not be null");
		this.from = from;
	}

	public String getTo() {
		return to;
	}
	
	public void setTo(String to) {
		// An empty name becomes null, which turns the challenge into a seek. The constructors
		// assign to directly, so an empty string passed there stays empty and isSeek returns
		// false.
		if (to != null && to.length() == 0) to  = null;
		this.to = to;
	}

	public GameType getGameType() {
		return gameType;
	}

	public void setGameType(GameType gameType) {
		// Null falls back to Chess, the same value as DEFAULT_GAME_TYPE.
		this.gameType = gameType != null ? gameType : GameType.Chess;
	}

	public GameTimeConfig getGameTimeConfig() {
		return gameTimeConfig;
	}

	public void setGameTimeConfig(GameTimeConfig gameTimeConfig) {
		this.gameTimeConfig = gameTimeConfig;
	}

	public GameRatingClass getGameRatingClass() {
		// With no time config, a null time class is passed on together with the game type.
		GameTimeClass gameTimeClass = gameTimeConfig != null ? gameTimeConfig.getGameTimeClass() : null;
		return GameRatingClass.fromGameTypeAndTimeClass(gameType, gameTimeClass);
	}
	
	public PieceColor getColor() {
		return color;
	}

	public void setColor(PieceColor color) {
		this.color = color != null ? color : PieceColor.UNDEFINED;
	}

	public Boolean isRated() {
		return rated;
	}

	public void setRated(Boolean rated) {
		this.rated = rated;
	}
	
	public Integer getMinMembershipLevel() {
		return minMembershipLevel;
	}

	public void setMinMembershipLevel(Integer minMembershipLevel) {
		this.minMembershipLevel = minMembershipLevel;
	}

	public Integer getMinRating() {
		return minRating;
	}

	public void setMinRating(Integer minRating) {
		this.minRating = minRating;
	}

	public Integer getMaxRating() {
		return maxRating;
	}

	public void setMaxRating(Integer maxRating) {
		this.maxRating = maxRating;
	}

	public boolean isSeek() {
		// True exactly when no opponent name is set.
		return this.to == null;
	}

	public String getBy() {
		return by;
	}

	public void setBy(String by) {
		this.by = by;
	}
	
	public Long getRematchGameId() {
		return rematchGameId;
	}

	public void setRematchGameId(Long rematchGameId) {
		this.rematchGameId = rematchGameId;
	}

	/**
	 * Names are quoted when present and printed as null otherwise, and isSeek is included as a
	 * derived value.
	 */
	@Override
	public String toString() {
		//noinspection StringBufferReplaceableByString
		return new StringBuilder().append(getClass().getSimpleName()).append("{")
				.append("id=").append(id)
				.append(", from=").append(from != null && from.getUsername() != null ? "\"" + from.getUsername() + "\"" : null)
				.append(", to=").append(to != null ? "\"" + to + "\"" : null)
				.append(", gameType=").append(gameType)
				.append(", color=").append(color)
				.append(", rated=").append(rated)
				.append(", gameTimeConfig=").append(gameTimeConfig)
				.append(", minMembershipLevel=").append(minMembershipLevel)
				.append(", minRating=").append(minRating)
				.append(", maxRating=").append(maxRating)
				.append(", isSeek=").append(isSeek())
				.append(", by=").append(by != null ? "\"" + by + "\"" : null)
				.append(", rematchGameId=").append(rematchGameId)
				.append("}")
				.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ChallengeImpl challenge = (ChallengeImpl) o;

		// Two saved challenges are equal only when their ids match, whatever their settings. If
		// either id is null, the settings decide, so an unsaved challenge can equal a saved one.
		// For example, ids 7 and 8 with identical settings are unequal, while id 7 and a null id
		// with identical settings are equal.
		if (id != null && challenge.id != null) {
			return id.equals(challenge.id);
		} else {
			if (gameType != null ? !gameType.equals(challenge.gameType) : challenge.gameType != null) return false;
			if (color != null ? !color.equals(challenge.color) : challenge.color != null) return false;
			// The initiator is compared without a null check, relying on the non-null rule in
			// setFrom.
			if (!from.equals(challenge.from)) return false;

			if (gameTimeConfig != null ? !gameTimeConfig.equals(challenge.gameTimeConfig) : challenge.gameTimeConfig != null)
				return false;
			if (minMembershipLevel != null ? !minMembershipLevel.equals(challenge.minMembershipLevel) : challenge.minMembershipLevel != null)
				return false;
			if (minRating != null ? !minRating.equals(challenge.minRating) : challenge.minRating != null) return false;
			if (maxRating != null ? !maxRating.equals(challenge.maxRating) : challenge.maxRating != null) return false;
			if (rated != null ? !rated.equals(challenge.rated) : challenge.rated != null) return false;
			if (to != null ? !to.equals(challenge.to) : challenge.to != null) return false;
			// The by field is not among the compared fields, so challenges that differ only in by
			// are equal.
			if (rematchGameId != null ? !rematchGameId.equals(challenge.rematchGameId) : challenge.rematchGameId != null) return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Equality rests on the id alone or on the fields alone, so neither may feed the hash: all
		// challenges share one.
		return 0;
	}

}
