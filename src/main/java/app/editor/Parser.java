/*
 * Pairs an Optional result with a log of strings, held together in one Validated<Optional<A>>, and
 * chains such results so that later steps see the value while the logs accumulate. Factories wrap
 * values, absences, errors and message lists. combine dispatches on presence and hands the current
 * log to the next step. flatMapParser, flatMapOptional, flatMapValidated and bindWith are built on
 * combine, and zip, zip3 and filter build on those. When no value is present, chaining skips the
 * step function but still carries the log forward. Each transforming operation returns a new
 * Parser instead of changing this one.
 */
package app.editor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// A value that may be absent, together with the messages logged while producing it.
public final class Parser<A> implements Iterable<A> {
    
    private Parser(Validated<Optional<A>> v) {
        this.tracked = v;
    }
    
    /**
     * The only state: the optional value and its log travel together, so each method reads both
     * from here.
     */
    final Validated<Optional<A>> tracked;
    
    public final Optional<A> current() {
        return this.tracked.value();
    }
    
    public final List<String> getMessages() {
        return this.tracked.log();
    }
    
    public final Validated<Optional<A>> getTracked() {
        return this.tracked;
    }
    
    /**
     * Hands the log to the consumer for its side effect and returns the value, leaving the log
     * untouched.
     */
    public final Optional<A> peekMessages(Consumer<Collection<String>> handle) {
        handle.consume(tracked.log());
        return this.current();
    }
    
    /**
     * Calls handleSome with the log and the value when present, else handleNone with the log
     * alone, so every chaining method sees this parser's messages.
     */
    private <B> B combine(BiFunction<List<String>, A, B> handleSome,
                          Function<List<String>, B> handleNone) {
        List<String> log = this.tracked.log();
        final Optional<A> option = this.current();
        return option.mapOrElse(
            Partials.bindBiFunction(handleSome, log),
            Partials.bindFunction(handleNone, log)
        );
    }
    
    /**
     * Keeps the log unchanged; only the value is mapped, and an absent value stays absent.
     */
    public final <B> Parser<B> map(Function<A, B> f) {
        return ofOptionalMessages(this.current().map(f), this.tracked.log());
    }

    /**
     * The log of this parser goes through appendLog onto f's result. When absent, f is not called
     * and the log alone is kept.
     */
    public final <B> Parser<B> flatMapValidated(Function<A, Validated<B>> f) {
        Parser<B> result = this.combine(
            (List<String> log, A value) ->
                Parser.<B>fromValidated(
                    f.apply(value).appendLog(log)
                ),
            (List<String> x) ->
                Parser.<B>fromMessages(x)
        );
        return result;
    }
    
    public static <A> Parser<A> ofOptional(Optional<A> opt) {
        return Parser.wrap(Validated.of(opt));
    }
    
    private static <A> Parser<A> ofOptionalMessage(Optional<A> value, String message) {
        return Parser.wrap(Validated.of(value, message));
    }
    
    public static <A> Parser<A> ofOptionalMessages(Optional<A> value, List<String> messages) {
        return Parser.wrap(Validated.of(value, messages));
    }
    
    
    /**
     * Turns a Validated of a bare value into one of a present Optional, keeping its log.
     */
    public static <A> Parser<A> fromValidated(Validated<A> v) {
        Validated<Optional< A >> code = v.mapValue(Optional.<A>wrapFunction());
        return Parser.wrap(code);
    }
    
    private static <A> Parser<A> wrap(Validated<Optional<A>> wrapped) {
        return new Parser<>(wrapped);
    }
    
    public static <T> Parser<T> empty() {
        return Parser.wrap(Validated.of(Optional.empty()));
    }
    
    public static <T> Parser<T> fail(String message) {
        return Parser.ofOptionalMessage(Optional.empty(), message);
    }
    
    public static <T> Parser<T> fromMessages(List<String> messages) {
        return Parser.ofOptionalMessages(Optional.empty(), messages);
    }
    
    public static <T> Parser<T> of(T value) {
        return Parser.wrap(Validated.of(Optional.of(value)));
    }
    
    public static <T> Parser<T> ofWithMessage(final T value, final String message) {
        return Parser.ofOptionalMessage(Optional.of(value), message);
    }
    
    public static <T> Parser<T> ofWithMessages(final T value, List<String> messages) {
        return Parser.ofOptionalMessages(Optional.of(value), messages);
    }
    
    /**
     * Records the throwable only as a message text from Throwables.describe; the value is absent.
     */
    public static <T> Parser<T> error(final Throwable error) {
        return Parser.ofOptionalMessage(
            Optional.empty(),
            Throwables.describe(error)
        );
    }
    
    /**
     * Despite the name, the result holds a present Unit value; the message is only logged.
     */
    public static Parser<Unit> failWithUnit(String message) {
        return Parser.ofWithMessage(Unit.INSTANCE, message);
    }
    
    /**
     * A null value yields an empty parser carrying the message; a non-null one has no added
     * message.
     */
    public static <T> Parser<T> ofNullableExpectOne(final T value, final String message) {
        return Parser.wrap(Validated.of(Optional.ofNullable(value))).expectOne(message);
    }
    
    public static <T> Parser< T > ofNullable(final T value) {
        return Parser.wrap(Validated.of(Optional.ofNullable(value)));
    }
    
    /**
     * Adds the message only when no value is present, because the list for the present case is
     * empty.
     */
    public final Parser<A> expectOne(final String message) {
        final List< String > escape = Arrays.< String > asList(message);
        return this.chooseMessages(Collections.<String>emptyList(), escape);
    }
    
    // Adds the first messages when a value is present, the second ones otherwise.
    private Parser<A> chooseMessages(List<String> success, List< String > failure) {
        final List< String > messages = this.current().choose(
            success,
            failure
        );
        return this.addMessages(
            messages
        );
    }

    /**
     * Always adds one message: yes when a value is present, no otherwise.
     */
    public final Parser<A> expectPair(String yes, String no) {
        return this.chooseMessages(
            Arrays.asList(yes),
            Arrays.asList(no)
        );
    }
    
    /**
     * Starts with an empty log, so the result's messages come only from pairs, or none when a is
     * empty.
     */
    public static <A, B> Parser<B> bindOptional(
        final Function<A, Parser<B>> pairs,
        final Optional<A> a
    ) {
        return Parser.wrap(Validated.of(a)).flatMapParser(pairs);
    }
    
    public static <T> Parser<T> ofOptionalExpectOne(
        final Optional< T > option,
        final String message
    ) {
        return Parser.wrap(Validated.of(option)).expectOne(message);
    }

    // Other names under which callers use ofOptionalExpectOne and flatMapValidated.

    public static <T> Parser<T> ofOptional(final Optional<T> option, final String message) {
        return Parser.ofOptionalExpectOne(option, message);
    }

    public static <T> Parser<T> expectOr(final Optional<T> option, final String message) {
        return Parser.ofOptionalExpectOne(option, message);
    }

    public final <B> Parser<B> flatMapTracked(Function<A, Validated<B>> f) {
        return this.flatMapValidated(f);
    }

    public final boolean isSome() {
        return tracked.value().isPresent();
    }
    
    public final boolean isNone() {
        return tracked.value().isNone();
    }
    
    /**
     * An absent value gives fallback; the log is ignored.
     */
    public final A orElse(A fallback) {
        final Supplier<A> satisfy = Suppliers.constant(fallback);
        return this.current().orElseSupplied(satisfy);
    }

    /**
     * The predicate's own log is always kept. A true result keeps this parser's value and a false
     * one empties it, and flatMapParser then adds this parser's log.
     */
    public final Parser<A> filterTracked(Function< A, Validated< Boolean > > p) {
        return this.flatMapParser((A a) -> {
            final Validated< Boolean > result = p.apply(a);
            return
                Parser.ofOptionalMessages(
                    result.value()
                    ?
                        this.current()
                        :
                        Optional.<A>empty(),
                    result.log()
                );
        });
    }

    /**
     * The lambda ignores its argument and filters current() again, which is present whenever the
     * lambda runs.
     */
    public final Parser<A> filter(Function< A, Boolean > p) {
        return this.flatMapParser((A a) ->
            Parser.ofOptional(
                this.current().filter(p)
            )
        );
    }
    
    /**
     * Two parsers are equal only when both their values and their logs match under Validated's
     * equivalence.
     */
    @Override
    public final boolean equals(Object another) {
        if (another instanceof Parser) {
            final Equivalence< A > base = Equivalences.<A>defaultEquivalence();
            final Equivalence< Parser< A > > equality = new Equivalence< Parser< A > >() {
                @Override
                public final boolean equivalent(
                    final Parser< A > one,
                    final Parser< A > two) {
                    return Validated.equivalence(Optional.equivalence(base))
                        .equivalent(one.tracked, two.tracked);
                }
            };
            return equality.equivalent(this, (Parser< A >) another);
        } else {
            return false;
        }
    }
    

    /**
     * second's messages are kept only when first has a value. If first is empty, the result holds
     * just first's log and second is not consulted.
     */
    public static <A, B, C> Parser<C> zip(
        final Parser<A> first,
        final Parser<B> second,
        final BiFunction<A, B, C> abToC
    ) {
        
        return first.flatMapParser(
            (A firstval) ->
                second.map((B secval) -> abToC.apply(firstval, secval))
        );
        
    }
    
    /**
     * Nests the steps like zip, so each later parser's messages appear only when all earlier ones
     * held values.
     */
    public static <A, B, C, D> Parser<D> zip3(
        final Parser<A> one,
        final Parser<B> two,
        final Parser<C> three,
        final TriFunction<A, B, C, D> abcToD
    ) {
        
        return one.flatMapParser((A first) ->
            two.flatMapParser((B second) ->
                three.map(
                    (C third) -> abcToD.apply(first, second, third)
                )
            )
        );
        
    }
    @Override
    public final Iterator< A > iterator() {
        return this.current().iterator();
    }

    /**
     * Shows the whole tracked Validated, so both value and log appear in the text.
     */
    @Override
    public final String toString() {
        
        final StringBuilder guy = new StringBuilder();
        
        guy.append("Loptional").append('{');
        
        final String val = String.valueOf(this.tracked);
        guy.append(val);
        
        guy.append('}');
        return guy.toString();
    }
    

    /**
     * Present only when both parsers hold values; messages combine as in zip.
     */
    public final < B > Parser< HtmlAttribute< A, B > > pairWith(Parser< B > that) {
        final BiFunction< A, B, HtmlAttribute< A, B > > abToHT =
            HtmlAttribute.<A, B>pairFunction();
        return Parser.zip(this, that, abToHT);
    }
    
    /**
     * Every parser's messages are gathered in a first pass, so the log is complete even when a
     * value is missing. For example, with three parsers and the second empty, the result is empty
     * but keeps all three logs.
     */
    public static < T > Parser< List< T > > sequence(List< Parser< T > > these) {
        final List< String > messages = new LinkedList< String >();
        for (final Parser< T > p : these) {
            final List< String > singleMessages = p.tracked.log();
            messages.addAll(singleMessages);
        }
        
        final List< T > result = new LinkedList< T >();
        // Stops at the first absent value; parsers after it add nothing to the result list.
        for (final Parser< T > p : these) {
            if (p.current().isNone()) {
                return Parser.ofOptionalMessages(
                    Optional.< List< T > >empty(),
                    messages
                );
            } else {
                result.add(p.current().orDie());
            }
        }
        
        return Parser.ofWithMessages(result, messages);
    }
    
    

    /**
     * Applies mapper to each element of a present list, keeping the log.
     */
    public static < A, B > Parser< List< B > > mapList(
        final Parser< List< A > > orig,
        final Function< A, B > mapper
    ) {
        return orig.map(
            new Function< List< A >, List< B > >() {
                public final List< B > apply(List< A > as) {
                    return Lists.mapList(mapper, as);
                }
            }
        );
    }
    
    
    /**
     * Passes the new messages to the Validated's prependLog; the value is unchanged.
     */
    public final Parser<A> addMessages(List<String> newerMessages) {
        return Parser.wrap(this.tracked.prependLog(newerMessages));
    }
    

    /**
     * Hands the list to appendLog, so the existing messages stay in the log.
     */
    public final Parser<A> replaceMessages(List<String> replacement) {
        return Parser.wrap(this.tracked.appendLog(replacement));
    }
    
    // Adds the message only when no value is present.
    public final Parser<A> expect(String addition) {
        return this.replaceMessages(
            this.current().choose(
                Collections.<String>emptyList(),
                Arrays.asList(addition)
            )
        );
    }
    

    // Adds a message computed from the value, if there is one.
    public final Parser<A> mapToMessage(Function<A, String> message) {
        // Builds a function that turns the value into a one-element list holding the message.
        Function<A, List<String>> mappedf = Functions.compose(
            Lists2.<String>singletonMapper(),
            message
        );
        Supplier<List< String >> empty =
            Suppliers.<List< String >>constant(
                Collections.<String>emptyList()
            );
        // An absent value contributes an empty list, so the log is then unchanged.
        List< String > mapped = this.current().mapOrElse(
            mappedf,
            empty
        );
        
        return this.addMessages(mapped);
    }
    
    /**
     * On a value, runs func and has its parser's replaceMessages add this parser's log; when
     * absent, it keeps only this log.
     */
    public final <B> Parser<B> flatMapParser(
        Function<A, Parser<B>> func
    ) {
        return this.combine(
            (List<String> log, A value) ->
                func.apply(value).replaceMessages(log),
            (List<String> log) ->
                Parser.<B>fromMessages(log)
        );
    }

    /**
     * Like flatMapParser, but f returns a bare Optional, so the result's log is exactly this
     * parser's log.
     */
    public final <B> Parser<B> flatMapOptional(Function<A, Optional<B>> f) {
        return this.combine(
            (List<String> log, A value) ->
                Parser.<B>ofOptionalMessages(f.apply(value), log),
            (List<String> log) ->
                Parser.<B>fromMessages(log)
        );
    }

    /**
     * reMap receives the log as well as the value, so it decides itself how to carry the messages
     * forward.
     */
    public final <B> Parser<B> bindWith(
        BiFunction<List<String>, A, Parser<B>> reMap
    ) {
        return this.combine(reMap, 
            (List<String> suppliedMessages) ->
                Parser.<B>fromMessages(suppliedMessages)
        );
    }

}
