// Stand-in for the dump file grammar (see README): just what the checks read of a .df file.
grammar DumpFileGrammar;

dump : ( add | WORD | STRING )* EOF ;
add : ADD kind=WORD name=STRING ( WORD STRING )? ;

ADD : 'ADD' ;
STRING : '"' ( ~'"' | '""' )* '"' ;
WORD : ~[ \t\r\n"]+ ;
WS : [ \t\r\n]+ -> skip ;
